package com.gallano.filechooser;

import air.fyzb3.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.activity.FyzbBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a file. It lists the folders and the files whose names end in one of the extensions it is
 * given (extra filterFileExtension; all files without it), starting at the external storage. A
 * tap on a folder opens it, ".." or back goes up, and a tap on a file returns its path (extra
 * fileSelected, RESULT_OK).
 */
public class FileChooserActivity extends FyzbBaseActivity {
	private ArrayList<String> extensions;
	private File root;
	private File current;
	/** The files of the list's rows, row by row. */
	private final ArrayList<File> entries = new ArrayList<File>();
	private ArrayAdapter<String> adapter;
	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_file_chooser);
		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.custom_import_file);
		findViewById(R.id.fyzb_title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		extensions = getIntent().getStringArrayListExtra("filterFileExtension");
		pathView = (TextView) findViewById(R.id.file_path);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.file_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = entries.get(position);
				if (file.isDirectory()) {
					open(file);
				} else {
					Intent data = new Intent();
					data.putExtra("fileSelected", file.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		root = Environment.getExternalStorageDirectory();
		open(root);
	}

	private void open(File dir) {
		current = dir;
		entries.clear();
		adapter.clear();
		pathView.setText(dir.getAbsolutePath());
		if (!dir.equals(root) && dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			adapter.add("..");
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			// folders first, then the files
			for (File f : files) {
				if (f.isDirectory()) {
					entries.add(f);
					adapter.add(f.getName() + "/");
				}
			}
			for (File f : files) {
				if (f.isFile() && accepts(f.getName())) {
					entries.add(f);
					adapter.add(f.getName());
				}
			}
		}
	}

	private boolean accepts(String name) {
		if (extensions == null) {
			return true;
		}
		for (String ext : extensions) {
			if (name.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!current.equals(root) && current.getParentFile() != null) {
			open(current.getParentFile());
		} else {
			super.onBackPressed();
		}
	}
}
