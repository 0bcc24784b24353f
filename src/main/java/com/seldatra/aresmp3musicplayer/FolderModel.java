/*
 * Value holder for one folder. It stores the folder's name and the path before it, which ends in
 * "/"; FolderFragment joins path, name and "/" to get the folder's full path.
 */
package com.seldatra.aresmp3musicplayer;

public class FolderModel
{
	String rootFolderName;
	String rootFolderPath;
	public FolderModel(String rootFolderName, String rootFolderPath) {
		super();
		this.rootFolderName = rootFolderName;
		this.rootFolderPath = rootFolderPath;
	}
	public String getRootFolderName() {
		return rootFolderName;
	}
	public void setRootFolderName(String rootFolderName) {
		this.rootFolderName = rootFolderName;
	}
	public String getRootFolderPath() {
		return rootFolderPath;
	}
	public void setRootFolderPath(String rootFolderPath) {
		this.rootFolderPath = rootFolderPath;
	}
	

}
