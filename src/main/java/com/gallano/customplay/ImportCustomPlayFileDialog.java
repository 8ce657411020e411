/*
 * Shows a dialog that imports a channel list text file into CustomPlayDataManager on a background
 * thread and then reports how many channels were added. onCreate binds the views, builds a Handler
 * on the UI thread and starts the worker thread. importFile checks the file extension, and
 * loadFile parses lines of the form name,url or category|name,url; both post running counts and a
 * final result to the Handler. The handler and the context are the shared state: onStop nulls
 * both, so the worker stops posting and any message already queued is ignored.
 */
package com.gallano.customplay;

import air.fyzb3.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.mozilla.universalchardet.UniversalDetector;

public class ImportCustomPlayFileDialog extends Dialog{
	
	/**
	 * 更新数量
	 */
	private static final int REFRESH_NUM = 2;
	
	/**
	 * 导入完毕
	 */
	private static final int IMPORT_COMPLETE = 0;
	/**
	 * Not a message code: it is the import count that loadFile returns on failure, and the handler
	 * compares importNum against it.
	 */
	private static final int FILE_PARSE_ERROR = -1;
	
	/**
	 * 选择的文件不可用
	 */
	private static final int FILE_INVALID = 1;
	/**
	 * 导入线程
	 */
	private Thread importThread = null;
	
	/**
	 * 处理异步任务的HANDLE
	 */
	private Handler mHandler = null;
	
	/**
	 * 取消按钮
	 */
	private Button btn_cancel = null;
	
	private Context context;
	
	public ImportCustomPlayFileDialog(Context context, int theme, String file) {   
        super(context, theme);   
        this.context = context;   
        this.filelocation = file;
    }   
	
	public ImportCustomPlayFileDialog(Context context, String file) {   
        super(context); 
        this.context = context;       
        this.filelocation = file;
    }   
	
    /**
     * 文件路径
     */
    private String filelocation = null;
    
	/**
	 * 结果
	 */
	private TextView tv_result = null;
	
	/**
	 * 进度条
	 */
	private View progressbar_content = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_dialog_import_customplay_file);
		
		setCanceledOnTouchOutside(false);

		setCancelable(true);
		
		tv_result = (TextView) this.findViewById(R.id.tv_result);
		progressbar_content = this.findViewById(R.id.progressbar_content);
		
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
				
			}
		});
		// Created on the UI thread, so the worker's messages are handled there; the context null
		// check drops messages that arrive after onStop.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (context == null) {
					return;
				}
				switch (msg.what) {
				case IMPORT_COMPLETE: {
					int num = msg.getData().getInt("importNum", -1);
					if(num == FILE_PARSE_ERROR){
						tv_result.setText(R.string.custom_import_failed);
					}else{
						tv_result.setText(context.getResources().getString(R.string.custom_import_success_head) + num + context.getResources().getString(R.string.custom_import_success_foot));
					}
					progressbar_content.setVisibility(View.GONE);
					tv_result.setVisibility(View.VISIBLE);
					
					btn_cancel.setText(R.string.button_ok);
				}
					break;
				case FILE_INVALID:{
					tv_result.setText(R.string.custom_only_txt);
					progressbar_content.setVisibility(View.GONE);
					tv_result.setVisibility(View.VISIBLE);
					
					btn_cancel.setText(R.string.button_ok);
				}  
					break;
				// arg1 carries the running count of accepted items, and a count of zero is never
				// shown.
				case REFRESH_NUM : {
					if (msg.arg1 != 0) {
						tv_result.setText(String.format(GlobalConfig.instance().getApplicationContext().getResources().getString(R.string.custom_import_num_string),msg.arg1));
					}
				}
					break;
				default:
					break;
				}
			}
			
		};
		
		// An exception thrown by importFile ends the thread silently, and no completion message is
		// posted in that case.
		importThread = new Thread() {
			
			public void run() {
				try {
					importFile();
				} catch (Exception ex) {
				}
				
			};
		};

		importThread.start();
	}
	
	private void importFile() {
		if (!StringUtils.isEmpty(filelocation)) {
			FyzbStatProxy.instance().onEvent(context, StatEnum.CUSTOMPLAY,"import_file");		
			// Takes the text after the last slash and splits it on dots; the last piece only has
			// to contain txt, TXT, tv or TV, so "a.txt" and "a.tvlist" pass but a name with no dot
			// fails.
			String[] array = filelocation.substring(filelocation.lastIndexOf("/")).split("\\.");
			if ( array.length>= 2 && (array[array.length - 1].contains("txt") || array[array.length - 1].contains("TXT") || 
					array[array.length - 1].contains("tv") || array[array.length - 1].contains("TV")) ) {
				int importNum = loadFile(filelocation);
				if (importNum == -1) {
					FyzbStatProxy.instance().onEvent(context, StatEnum.CUSTOMPLAY, "import_file_error");
				}else if (importNum > 0) 
				{
					
					FyzbStatProxy.instance().onEvent(context, StatEnum.CUSTOMPLAY,"import_file_success");
					
				}
				Message msg;
				Handler handler = mHandler;
				if (handler != null) {
					// importNum is -1 on failure, otherwise the number of items the data manager
					// accepted, which can be 0.
					msg = Message.obtain(handler, IMPORT_COMPLETE);  
					Bundle bundle = new Bundle();
					bundle.putInt("importNum", importNum);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			} else {
				Handler handler = mHandler;
				Message msg = Message.obtain(handler, FILE_INVALID);  
				if (handler != null) 
				{
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	private int loadFile(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return -1;
		}
		int num = 0;
		/*自定义导入的时候简单处理频道名字
		 * 1、去除已知的十几个频道并排的来源
		 * 2、去除所有特殊字符
		 * 3、去除所有前序字符
		 * */
		String[] cSources = GlobalConfig.instance().getApplicationContext().getResources()
				.getStringArray(R.array.c_source);
		String[] cIgones = GlobalConfig.instance().getApplicationContext().getResources()
				.getStringArray(R.array.c_ignore_pre_list );
		
		File infile = new File(filePath);
		if (!infile.exists()) {
			return -1;
		}
		
		String encoding = this.parseEncoding(filePath);

		FileInputStream fis = null;
		BufferedReader br = null;
		CustomPlayDataManager dataManager = CustomPlayDataManager.instance();
		try {
			fis = new FileInputStream(filePath);
			br = new BufferedReader(new InputStreamReader(fis,encoding));
			String curstr = null;
			String dot = ",";
			String httpKey = "http://";
			String rtmpKey = "rtmp://";
			CustomPlayItem item = null;
			String category = null;
			String name = null;
			String url = null;
			String head = null;
			String nameString;
			String[] categorysplited;
			for (; (curstr = br.readLine()) != null;) {
				if (StringUtils.isEmpty(curstr)) {
					continue;
				}
				if (!curstr.contains(dot)) {
					continue;
				}
				int dotIndex = curstr.lastIndexOf(dot);
				url = curstr.substring(dotIndex);
				if (!url.startsWith(httpKey) && !url.startsWith(rtmpKey)) {
					if (url.contains(httpKey)) {
						url = url.substring(url.indexOf(httpKey));
					}else if (url.contains(rtmpKey)) {
						url = url.substring(url.indexOf(rtmpKey));
					}else {
						continue;
					}
				}
				nameString = curstr.substring(0,dotIndex);
				// Two pipe-separated parts mean category|name, and lines with three or more parts
				// are skipped.
				categorysplited = nameString.split("\\|");
				if (categorysplited.length>=3) {
					continue;
				}
				if (categorysplited.length == 1) {
					name = categorysplited[0];
					category = null;
				}else {
					category = categorysplited[0];
					name = categorysplited[1];
				}
				if (url.length()<=8) {
					continue;
				}
				head = url.substring(0,7);
				if (StringUtils.notEquals(httpKey, head) && StringUtils.notEquals(rtmpKey, head)) {
					continue;
				}
				
				// The first usable line only opens an item; if its name formats to empty, item
				// stays null and the next line is tried the same way.
				if (item == null) {
					name = formatChannelName(cSources,cIgones,name);
					if (!StringUtils.isEmpty(name)) {
						item = new CustomPlayItem(name, url,
								System.currentTimeMillis());
						item.setmCategory(category);
					}
					continue;
				}
				
				name = formatChannelName(cSources, cIgones, name);
				if (StringUtils.isEmpty(name)) {
					continue;
				}
				
				// Only consecutive lines with the same formatted name merge into one item, which
				// keeps the first line's category; the same name appearing later in the file
				// starts a new item that is added again.
				if (StringUtils.notEquals(item.getmName(), name)) {
					//当前数据的名字与链接记录的名字不一致时，需要先保存之前的数据
					if (dataManager.add(item)) {
						// Counts only the items the data manager accepted, and each acceptance
						// posts the running total.
						num++;
						Handler handler = mHandler;
						if (handler != null)
						{
							Message msg = handler.obtainMessage(REFRESH_NUM);
							msg.arg1 = num;
							handler.sendMessage(msg);
						}
					}
					item = new CustomPlayItem(name, url,
							System.currentTimeMillis());
					item.setmCategory(category);
				}
				else {
					//名字相同则增加链接
					item.addUrl(url);
				}
			}
			// A file with no usable line yields -1, which the dialog shows as a failure.
			if (item != null) {
				//最后一条需要保存
				if (dataManager.add(item)) {
					num++;
					Handler handler = mHandler;
					if (handler != null)
					{
						Message msg = handler.obtainMessage(REFRESH_NUM);
						msg.arg1 = num;
						handler.sendMessage(msg);
					}
				}
			} else {
				// no playable line: nothing could be imported
				num = -1;
			}
			
		} catch (Exception e) {
			// A read error after some items were saved keeps the partial count; if none were
			// saved, it reports failure.
			if (num == 0) {
				num = -1;
			}
		}finally{
			if (br != null) {
				try {
					br.close();
				} catch (Exception e2) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
			}
		}

		return num;
	}	
	
	/**
	 * Trims and uppercases the name, strips the first matching ignore prefix plus the one
	 * character after it, removes ?, _, -, spaces, dots and every source entry, then puts the
	 * prefix back. For example, with the prefix "AB", "ab-1 x" becomes "AB1X". If a removal
	 * empties the name, it is returned empty without the prefix and the caller drops the line.
	 */
	private String formatChannelName(String[] cSources,String[] cIgones,String name){
		if (StringUtils.isNotEmpty(name)) {
			name = name.trim().toUpperCase();
			String preString = "";
			for (String igone : cIgones) {
				if (name.startsWith(igone)) {
					preString = name.substring(0,igone.length());
					if (name.length() > igone.length()) {
						name = name.substring(igone.length()+1);
					}else {
						preString = "";
					}
					break;
				}
			}
			name =  name.replaceAll("\\?", "");
			if (StringUtils.isEmpty(name)) {
				return name;
			}
			name =  name.replaceAll("_", "");
			if (StringUtils.isEmpty(name)) {
				return name;
			}
			name =  name.replaceAll("-", "");
			if (StringUtils.isEmpty(name)) {
				return name;
			}
			name =  name.replaceAll(" ", "");
			if (StringUtils.isEmpty(name)) {
				return name;
			}
			name =  name.replaceAll("\\.", "");
			if (StringUtils.isEmpty(name)) {
				return name;
			}
			for (String source : cSources) {
				// replaceAll treats each source entry as a regular expression, not as literal
				// text.
				name =  name.replaceAll(source, "");
				if (StringUtils.isEmpty(name)) {
					break;
				}
			}
			name = preString + name;
		}
		return name;
	}
	
	/**
	 * Feeds the file to UniversalDetector in 4096-byte chunks until end of file or until the
	 * detector is done; an undetected charset or a read error falls back to GBK.
	 */
	public String parseEncoding(String filePath) {
		String charset = null;
		byte[] charDetectorBuf = new byte[4096];
		int nread;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
			UniversalDetector detector = new UniversalDetector(null);

			while ((nread = fin.read(charDetectorBuf)) > 0 && !detector.isDone()) {
				detector.handleData(charDetectorBuf, 0, nread);
			}
			detector.dataEnd();

			charset = detector.getDetectedCharset();

			detector.reset();

		} catch (Exception e) {

		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}

		}
		if (charset == null) {
			charset = "GBK";
		}
		return charset;
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		try {

			// loadFile never checks the interrupt flag; nulling mHandler below is what stops
			// further posts from the worker.
			if (importThread != null && importThread.isAlive()) {
				importThread.interrupt();
			}
		} catch (Exception ex) {
			LogOut.trace(ex);
		}
		
		mHandler = null;
		importThread = null;
		
		this.context = null;
	}
}
