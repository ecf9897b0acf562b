/*
 * Groups files to send under one multipart field name; ConnectionEndPoint writes one part per
 * non-null file, in the order addAttach received them.
 */
package com.bravobex.studio.commu.net;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传的附件：一个表单字段名下的一组文件
 */
public class AttachElement {

	private String name;
	private List<File> files = new ArrayList<File>();

	public AttachElement(String name) {
		this.name = name;
	}

	public void addAttach(File file) {
		files.add(file);
	}

	public String getName() {
		return name;
	}

	public List<File> getFiles() {
		return files;
	}
}
