/*
 * Keeps the user's custom play list as a single shared instance and mirrors it in the
 * "fyzb_custom_play_data" preference file. Each entry is stored as JSON under
 * "customplay_item"+slot, and "customplay_max_length" holds the number of slots used. Building the
 * instance loads every slot and parses it as JSON, falling back to an older three-part newline
 * format. Entries that share a URL or a name are merged, and the store is rewritten compactly when
 * slots were empty, merged or in the old format. Removals delete a slot key but leave maxlocation
 * unchanged, so gaps are closed on the next load.
 */
package com.gallano.customplay;

import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CustomPlayDataManager {
	private static final String FILEPATH="fyzb/fyzburl.txt";
	/**
	 * Created on the first instance() call; that call also runs LoadData, so the first access
	 * reads the whole store.
	 */
	private static CustomPlayDataManager mInstance=null;
	/**
	 * In-memory entries in display order; positions in this list are the indexes that removeItems
	 * and removeItem(int) expect.
	 */
	private LinkedList<CustomPlayItem> mDatas=null;
	/**
	 * Maps each URL to the entry that owns it, so addCustomItemCarefully finds an existing entry
	 * for a URL in one lookup.
	 */
	private HashMap<String,CustomPlayItem> mChannelIndex=null;
	/**
	 * Number of slots written, which is also the next slot add will use; it can exceed
	 * mDatas.size() after removals or merges.
	 */
	private int maxlocation;
	private static String DEVIDER="\n";
	
	
	private CustomPlayItem currentPlayItem=null;
	
	public CustomPlayItem getCurrentPlayItem() {
		return currentPlayItem;
	}
	public void setCurrentPlayItem(CustomPlayItem currentPlayItem) {
		this.currentPlayItem = currentPlayItem;
	}
	
	private CustomPlayDataManager(){
		LoadData();
	}
	
	public static CustomPlayDataManager instance(){
		if(mInstance==null){
			mInstance=new CustomPlayDataManager();
		}
		
		return mInstance;
	}
	
	private CustomPlayItem tryByOldData(String data){
		// 尝试读取旧版本数据
		String[] pro = data.split(DEVIDER);
		if(pro.length!=3){
			return null;
		}
		return new CustomPlayItem(pro[0], pro[1],  Long.valueOf(pro[2]));
	}
	
	private void LoadData(){
		mChannelIndex=new HashMap<String, CustomPlayItem>();
		mDatas=new LinkedList<CustomPlayItem>();
		
		// Set when any slot used the old format, which forces a rewrite as JSON even if no slot
		// was lost.
		boolean oldDataFrag=false;
		maxlocation  = SharedPreferenceUtil.getInt(GlobalConfig.instance().getApplicationContext(),"fyzb_custom_play_data", "customplay_max_length",0);
		try {
			for(int i=0;i<maxlocation;i++){
				String item=SharedPreferenceUtil.getString(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+i, "");
				if(StringUtils.isNotEmpty(item)){
					CustomPlayItem customPlayItem=CustomPlayItem.newItem(item);
					// newItem returns null when the text is not JSON or lacks name, urls or
					// addtime.
					if(customPlayItem==null){
						// 尝试读取旧版本数据
						customPlayItem=tryByOldData(item);
						// A slot in neither format discards the whole stored list instead of
						// skipping that one slot.
						if(customPlayItem==null){
							SharedPreferenceUtil.clearFile(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data");
							mDatas.clear();;
							mChannelIndex.clear();
							maxlocation=0;
							break;
						}
						oldDataFrag=true;
					}
					// The slot is recorded before merging; an item folded into an earlier entry is
					// not kept, so its slot is dropped by the rewrite.
					customPlayItem.setmLocalLocation(i);
					addCustomItemCarefully(customPlayItem);
				}
			}
			// Example: maxlocation 3 with slot 1 removed loads 2 items, so reSaveData moves them
			// into slots 0 and 1 and stores a count of 2.
			if(mDatas.size()>=maxlocation && !oldDataFrag){
				return ;
			}
				
			// 数据重构
			
			reSaveData();
		
		}  catch (Exception e) {
			
			// Any exception while parsing or rewriting leaves both memory and store empty.
			SharedPreferenceUtil.clearFile(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data");
			mDatas.clear();;
			mChannelIndex.clear();
			maxlocation=0;
		} 
	}
	
	/**
	 * 数据校对后重新存储
	 */
	private void reSaveData(){
		//数据重新整理，清空旧数据；
		int len=mDatas.size();
		// Each entry is written to the slot equal to its list position, and mLocalLocation is
		// updated so later removals and addLastPlayPositon hit the right key.
		for(int i=0;i<len;i++){
			// 重写当前数据；
			SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+i, mDatas.get(i).toJson());
			mDatas.get(i).setmLocalLocation(i);
		}
		
		// Deletes the leftover keys past the new length, e.g. len 2 and maxlocation 3 removes slot
		// 2 only.
		for(int i=len;i<maxlocation;i++){
			SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+i);
		}
		
		maxlocation=len;
		SharedPreferenceUtil.saveInt(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_max_length",maxlocation);
	}
	

	
	private String deanalyzeItem(CustomPlayItem item){
		return item.getmName()+DEVIDER+item.getmUrls()+DEVIDER+item.getmAddTime();
	}
	
	/**
	 * Same three-part parse as tryByOldData, but it also sets the slot number on the item.
	 */
	private CustomPlayItem analyzeItem(int location,String locationstring){
		String[] pro = locationstring.split(DEVIDER);
		if(pro.length!=3){
			return null;
		}
		return new CustomPlayItem(location,pro[0], pro[1],  Long.valueOf(pro[2]));
	}
	
	/**
	 * Returns true only when the item becomes a new entry. If any of its URLs is already indexed,
	 * or its name equals an existing entry's name, its URLs are merged into that entry and false
	 * is returned. The URL match is tried before the name match, and a null item or URL list also
	 * gives false.
	 */
	private boolean addCustomItemCarefully(CustomPlayItem item){
		if(item!=null){
			List<String> urls = item.getmUrls();
			if(urls!=null){
				for(String url:urls){
					if(mChannelIndex.containsKey(url)){
						CustomPlayItem originItem=mChannelIndex.get(url);
						//合并同频道的稳定源
						originItem.mergeUrls(item.getmUrls());
						// Points the URLs just merged in at the surviving entry so later lookups
						// find it.
						indexMergedUrls(originItem);
						return false;
					}
				}
				String name = item.getmName();
				for(CustomPlayItem now: mDatas){
					if(now.getmName().equals(name)){
						//合并同频道的稳定源
						now.mergeUrls(item.getmUrls());
						indexMergedUrls(now);
						return false;
					}
				}
				// A genuinely new entry goes to the end and every one of its URLs is indexed to
				// it.
				mDatas.add(item);
				
				for(String url:item.getmUrls()){
					mChannelIndex.put(url, item);
				}
				
				return true;
			}
			
		}
		
		return false;
	}
	
	/**
	 * Only URLs not yet in the index are added; existing mappings stay as they are.
	 */
	private void indexMergedUrls(CustomPlayItem target){
		List<String> merged = target.getmUrls();
		if(merged==null){
			return;
		}
		for(String u:merged){
			if(!mChannelIndex.containsKey(u)){
				mChannelIndex.put(u, target);
			}
		}
	}
	
	/**
	 * Ignores an empty name or URL. It writes to the next slot and appends to the list without
	 * going through addCustomItemCarefully, so this entry is not merged or entered in
	 * mChannelIndex until the next load rebuilds them.
	 */
	public void add(String name,String url){
		if(StringUtils.isEmpty(name) || StringUtils.isEmpty(url)){
			return;
		}
		
		CustomPlayItem item = new CustomPlayItem(name, url, System.currentTimeMillis());
		// Post-increment: with maxlocation 4 the item goes to slot 4, the stored count becomes 5,
		// and the item's location is set to 4.
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+(maxlocation++), item.toJson());
		SharedPreferenceUtil.saveInt(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_max_length",maxlocation);
		
		item.setmLocalLocation(maxlocation-1);
		mDatas.add(item);
		

	}
	
	/**
	 * Only an item that survives the merge check takes a slot; URLs merged into an existing entry
	 * change memory only, and that entry's slot is not rewritten here.
	 */
	public boolean add(CustomPlayItem item){
		if(!addCustomItemCarefully(item)){
			return false;
		}
		
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+(maxlocation++), item.toJson());
		SharedPreferenceUtil.saveInt(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_max_length",maxlocation);
		
		item.setmLocalLocation(maxlocation-1);
		return true;
	}
	
	/**
	 * Shallow copy: callers may reorder or shrink the returned list, but the items in it are the
	 * same objects.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<CustomPlayItem> getDatas(){
		return (LinkedList<CustomPlayItem>) mDatas.clone();
	}
	
	/**
	 * All items are looked up before removeAll runs, so every index refers to the list as it was
	 * on entry. realAction also deletes the stored slots, otherwise only memory and the URL index
	 * change. Null or empty input returns null.
	 */
	public List<CustomPlayItem> removeItems(LinkedList<Integer> itemIndexs,boolean realAction){
		ArrayList<CustomPlayItem> todelete=null;
		if(itemIndexs!=null && !itemIndexs.isEmpty()){
			todelete=new ArrayList<CustomPlayItem>();
			if(realAction){
				for(int index:itemIndexs){
					CustomPlayItem item=mDatas.get(index);
					SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+item.getmLocalLocation());
					todelete.add(item);
					for(String url:item.getmUrls()){
						mChannelIndex.remove(url);
					}
				}
			} else {
				for(int index:itemIndexs){
					CustomPlayItem item=mDatas.get(index);
					todelete.add(item);
					for(String url:item.getmUrls()){
						mChannelIndex.remove(url);
					}
				}
			}
			mDatas.removeAll(todelete);
		}
		
		return todelete;
	}
	
	/**
	 * The index must be within mDatas, otherwise LinkedList.get throws IndexOutOfBoundsException.
	 */
	public void removeItem(int Indexs){
		
		CustomPlayItem item=mDatas.get(Indexs);
		for(String url:item.getmUrls()){
			mChannelIndex.remove(url);
		}
		SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+item.getmLocalLocation());
		mDatas.remove(item);
		
	
	}
	/**
	 * Removes every entry with this name, not just the first; itemName must not be null.
	 * Iterator.remove lets the loop delete without a ConcurrentModificationException.
	 */
	public void removeItem(String itemName){
		
		if(!mDatas.isEmpty()){
			Iterator<CustomPlayItem> it = mDatas.iterator();
			while(it.hasNext()){
				CustomPlayItem item=it.next();
				if(itemName.equals(item.getmName())){
					for(String url:item.getmUrls()){
						mChannelIndex.remove(url);
					}
					SharedPreferenceUtil.removeKey(GlobalConfig.instance().getApplicationContext(), "fyzb_custom_play_data", "customplay_item"+item.getmLocalLocation());
					it.remove();
				}
			}
		}
		
	
	}
	
	public boolean isEmpty(){
		return mDatas.isEmpty();
	}
	
	public int getNum(){
		return mDatas.size();
	}
}
