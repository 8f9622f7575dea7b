/*
 * Builds a loading dialog from the playerdialog layout: it starts the playerinfo_anim animation on
 * the image, puts the message under it, and places the layout full size in a Dialog that uses the
 * playerinfo_dialog style.
 */
package dhq.cameraftp.viewer;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhq.common.util.LocalResource;

public class CustomDialog {
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(LocalResource.getInstance().GetLayoutID("playerdialog"), null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(LocalResource.getInstance().GetIDID("dialog_view"));// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(LocalResource.getInstance().GetIDID("img"));
		TextView tipTextView = (TextView) v.findViewById(LocalResource.getInstance().GetIDID("tipTextView"));// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, LocalResource.getInstance().GetAnimationID("playerinfo_anim"));
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息
		
		Dialog loadingDialog = new Dialog(context, LocalResource.getInstance().GetStyleableID("playerinfo_dialog"));// 创建自定义样式dialog

		// Because the dialog cannot be cancelled, the caller must dismiss it when loading ends.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		// The dialog is returned without being shown; the caller calls show().
		return loadingDialog;

	}
}
