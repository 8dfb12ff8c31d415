package com.cydevex.im.logic.chat_root.sendfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 文件选择界面：列出目录内容（首行 ".." 返回上级），点目录进入，点文件返回其路径（extra "paths"）。
 */
public class FileChooserActivity extends Activity
{
	private ListView listView = null;
	private File dir = null;
	private File[] files = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position == 0)
				{
					if(dir.getParentFile() != null)
						showDir(dir.getParentFile());
				}
				else if(files[position - 1].isDirectory())
					showDir(files[position - 1]);
				else
				{
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(files[position - 1].getAbsolutePath());
					setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
					finish();
				}
			}
		});
		showDir(Environment.getExternalStorageDirectory());
	}

	private void showDir(File d)
	{
		dir = d;
		files = d.listFiles();
		if(files == null)
			files = new File[0];
		Arrays.sort(files);
		ArrayList<String> names = new ArrayList<String>();
		names.add("..");
		for(File f : files)
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setTitle(d.getAbsolutePath());
	}
}
