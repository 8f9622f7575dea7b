package dhq.viewmodel;

import androidx.lifecycle.ViewModel;

import java.util.Timer;

/**
 * 主画面管理
 * 生命周期长于Activity,但不能AnroidView
 * 不能持有任何类型Context! 如有必要引用Activity: AndroidViewModel
 * 可以用Application
 * 持有ContextWrapper,ContextThemeWrapper,ContextContextImpl,以及它的所有子类 例如localContext
 */
public class MainTabVM extends ViewModel {
    /*
    封装 定时主画面的信息
     */
    public Timer RefreshMainListTimer = null;

    /*
    启动动画 是否已经介绍过当前的操作功能，首次进程有效
     */
    public boolean introEnableBio = false;

}
