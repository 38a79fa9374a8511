/*
 * Native bindings that rebuild a package from an old package and a diff; after a build, the second
 * call reads the message the native side left about it.
 */
package com.nortetix.diffupdate;

public class DiffUpdateTool {
	
	/**
	 *	根据原安装包和差异包生成新的安装包
	 *	@param patchPath 差异包完整路径
	 * 	@param oldPackPath 原安装包完整路径
	 * 	@param newPackPath 新的安装包完整路径
	 *	@return 是否生成成功的标志，成功返回true
	 *	@note 可以调用GetReturnMessage()获得返回信息
	 */
	public native boolean MakeNewPackFromPatchAndOldPack(String patchPath,String oldPackPath,String newPackPath);
	
	/**
	 * 获取返回信息
	 * @return 返回信息
	 */
	public native String GetReturnMessage();
	
}
