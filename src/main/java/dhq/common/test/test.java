/*
 * Console check that prints what PathUtil returns when the sample path "/a/b/c/" is split into
 * folder names and then into paths. Separator lines mark the start, the end and the boundary
 * between the two results.
 */
package dhq.common.test;

import dhq.common.util.PathUtil;

class test {
	public static void main(String[] args) {
		System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
		String str = "/a/b/c/";
		String[] strings = PathUtil.getFolderNamesInPath(str);
		for (String s : strings) {
			System.out.println(s);
		}
		System.out.println("--------------------------------------------------------------------");
		String[] strings1 = PathUtil.getPathsInPath(str);
		for (String s : strings1) {
			System.out.println(s);
		}
		System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
	}
}
