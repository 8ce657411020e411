/*
 * Process-wide singleton that reads the device's MediaStore image table, groups images into albums
 * by bucket and keeps two photo selections. The committed list (current) and the working list
 * (tem) follow a copy cycle: clearTemSelectedPhotoItems copies current into tem, add and remove
 * calls edit tem, syncSelectedPhotoItems copies tem back into current, and clearSelectedPhotoItems
 * empties current after final use. Album data is loaded on first instance() and reloaded by
 * refreshAlbums. The thumbnail methods fetch micro thumbnails and rotate them by the image's EXIF
 * orientation. The constants are request and result codes passed between the new-topic, album,
 * photo and photo-view screens.
 */
package com.gallano.postbar;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.gallano.postbar.photo.PhotoAlbum;
import com.gallano.postbar.photo.PhotoItem;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostbarPhotoManager {
   /*--------------------------------Code For Activity Switch Start----------------------------------------*/
   public final static int  NEW_TOPIC_2_ALBUM_ACTIVITY_REQUEST_CODE     = 10001;
   /**
    * Request codes sit in the 1000x range and result codes in the 10000x range, so a request code
    * never equals a result code.
    */
   public final static int  NEW_TOPIC_2_ALBUM_ACTIVITY_RESULT_CODE     = 100001;
   public final static int  ALBUM_ACTIVITY_2_PHOTO_ACTIVITY_REQUEST_CODE     = 10002;
   public final static int  ALBUM_ACTIVITY_2_PHOTO_ACTIVITY_RESULT_CODE     = 100002;
   public final static int  PHOTO_ACTIVITY_2_PHOTO_VIEW_ACTIVITY_REQUEST_CODE     = 10003;
   public final static int  PHOTO_ACTIVITY_2_PHOTO_VIEW_ACTIVITY_RESULT_CODE     = 100003;
   /*---------------------------------Code For Activity Switch End-----------------------------------------*/
   
   private static PostbarPhotoManager mInstance = null;
   /**
    * getPhotoAlbum and getPhotoItemByURI read columns by index, so this order fixes indexes 3 to 7
    * as id, bucket id, bucket name, file path and date added; reordering it shifts every read.
    */
   private  static final String[] STORE_IMAGES = {
      MediaStore.Images.Media.DISPLAY_NAME, // 显示的名称 
      MediaStore.Images.Media.LATITUDE,    //纬度
      MediaStore.Images.Media.LONGITUDE,   //经度
      MediaStore.Images.Media._ID,
      MediaStore.Images.Media.BUCKET_ID,  //dir id 目录
      MediaStore.Images.Media.BUCKET_DISPLAY_NAME,  //dir name 目录名字
      MediaStore.Images.Media.DATA,   //data 图片实际路径
      MediaStore.Images.Media.DATE_ADDED //图片被添加的时间
  };
   
   /**
    * The album cache, built in the constructor and replaced by refreshAlbums.
    */
   private static List<PhotoAlbum> albumList = new ArrayList<PhotoAlbum>();
   
   /**
    * The committed selection; only syncSelectedPhotoItems, add, remove and clear change it.
    */
   private static ArrayList<PhotoItem> currentSelectedPicList = new ArrayList<PhotoItem>();
   
   /**
    * The working selection edited while picking; it becomes the committed list only through
    * syncSelectedPhotoItems.
    */
   private static ArrayList<PhotoItem> temSelectedPicList = new ArrayList<PhotoItem>();
   
   /**
    * Runs a full MediaStore query on the calling thread.
    */
   private PostbarPhotoManager(){
      synchronized (albumList) {
         albumList = getPhotoAlbum();
      }
   }
   
   /**
    * Lazy creation without locking, so the first caller pays for the media query.
    */
   public static PostbarPhotoManager instance(){
      if(mInstance == null){
         mInstance = new PostbarPhotoManager();
      }
      return mInstance;
   }
   
   private List<PhotoAlbum> getPhotoAlbum(){
      List<PhotoAlbum> list = new ArrayList<PhotoAlbum>();
      // Rows come newest-added first, so the first row met for each bucket is its newest image and
      // becomes that album's first photo.
      Cursor cursor = MediaStore.Images.Media.query(GlobalConfig.instance().getApplicationContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,STORE_IMAGES, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
      if(cursor!= null){
         Map<String,PhotoAlbum> countMap = new HashMap<String,PhotoAlbum>();
         try{
         while(cursor.moveToNext()){
            String id =  cursor.getString(3);
            String dir_id = cursor.getString(4);
            String dir = cursor.getString(5);
            String path = cursor.getString(6);
            String dateTaken = cursor.getString(7);
            // A null or non-numeric date column throws NumberFormatException out of this method;
            // the finally still closes the cursor.
            Date date = new Date(Long.parseLong(dateTaken));
            
            // The first row of a bucket creates its album with count "1"; each later row adds to
            // that string count and the photo list, so three images in one bucket end at "3".
            if(!countMap.containsKey(dir_id)){
               PhotoAlbum pa = new PhotoAlbum();
               pa.setName(dir);
               pa.setFirstPhotoItem(new PhotoItem(Integer.valueOf(id),path));
               pa.setCount(String.valueOf("1"));
               pa.getBitList().add(new PhotoItem(Integer.valueOf(id),path));
               pa.setDateToken(date);
               countMap.put(dir_id, pa);
            }else{
               PhotoAlbum pa = countMap.get(dir_id);
               pa.setCount(String.valueOf(Integer.parseInt(pa.getCount())+1));
               pa.getBitList().add(new PhotoItem(Integer.valueOf(id),path));
               // Each album keeps the latest date among its images, which sortByDate orders by.
               if(pa.getDateToken().before(date)){
                  pa.setDateToken(date);
               }
            }
         }
         }finally{
            cursor.close();
         }
         // HashMap order is unspecified, so the returned list is in no set order until sortByDate
         // is applied.
         Set<String> it = countMap.keySet();
         for(String key : it){
            list.add(countMap.get(key));
         }
         cursor.close();
      }
      return list;
   }
   
   public List<PhotoAlbum> getAlbums(){
      synchronized (albumList) {
         return sortByDate(albumList);
      }
   }
   
   public void refreshAlbums(){
      synchronized (albumList) {
         albumList = sortByDate(getPhotoAlbum());
      }
   }
   
   /**
    * Bubble sort, newest date first, done in place on the list passed in, which is also returned;
    * for dates Mon, Wed, Tue the result is Wed, Tue, Mon. getAlbums therefore reorders the cached
    * list itself.
    */
   public List<PhotoAlbum> sortByDate(List<PhotoAlbum> albums){
      for(int i = 0; i < albums.size() - 1; i ++){
         for(int j = 0; j < albums.size() - i - 1; j ++){
            if(albums.get(j).getDateToken().before(albums.get(j+1).getDateToken())){              
               PhotoAlbum pa = new PhotoAlbum(albums.get(j));              
               albums.set(j, albums.get(j+1));
               albums.set(j+1, pa);
            }
         }
      }
      return albums;
   }
   
   
   /**
    * Matches on the file-path column and returns an item for the last row whose path equals
    * picPath, or null when none does.
    */
   public PhotoItem getPhotoItemByURI(String picPath){
      PhotoItem item = null;
      Cursor cursor = MediaStore.Images.Media.query(GlobalConfig.instance().getApplicationContext().getContentResolver(),
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, MediaStore.Images.Media.DATA + "=?",
            new String[]{picPath} ,null);
      while(cursor.moveToNext()){  
         String path = cursor.getString(6);  
         if(StringUtils.isEquals(path, picPath)){
            String id =  cursor.getString(3);
            item = new PhotoItem(Integer.valueOf(id),path);
         }
      }  
      cursor.close();
      return item;     
   }
   
   /**
    * 将分时用PhotoItem 同步到内存中.
    *
    */
   public void syncSelectedPhotoItems(){
      // The tem lock is taken before the current lock, the same order used in
      // clearTemSelectedPhotoItems, so these nested locks are always acquired in one order.
      synchronized (temSelectedPicList) {
         synchronized (currentSelectedPicList) {
            currentSelectedPicList.clear();
            // clone is shallow: current becomes a new list holding the same PhotoItem objects as
            // tem.
            currentSelectedPicList = (ArrayList<PhotoItem>)temSelectedPicList.clone();
         }
      }
      
   }
   
   /**
    * 删除一个 PhotoItem
    * @param item
    */
   public void removeSelectedPhotoItem(PhotoItem item){
      synchronized (currentSelectedPicList) {
         currentSelectedPicList.remove(item);
      }  
   }
   
   /**
    * 添加一个 PhotoItem
    * @param item
    */
   public void addSelectedPhotoItem(PhotoItem item){
      synchronized (currentSelectedPicList) {
         // contains uses PhotoItem.equals, so adding an item already present does nothing.
         if(!currentSelectedPicList.contains(item))
            currentSelectedPicList.add(item);
      }   
   }
   
   /**
    * 得到所有的PhotoItem
    * @return
    */
   public ArrayList<PhotoItem> getSelectedPhotoItems(){
      synchronized (currentSelectedPicList) {
         // A shallow copy is returned, so callers adding or removing entries do not change the
         // committed list.
         return (ArrayList<PhotoItem>)currentSelectedPicList.clone();
      }     
   }
   
   /**
    * 最终选择了列表,需要清除这个List,方便下次使用.
    */
   public void clearSelectedPhotoItems(){
      synchronized (currentSelectedPicList) {
         // A new list is assigned instead of clearing, so any list obtained earlier keeps its
         // entries.
         currentSelectedPicList = new ArrayList<PhotoItem>();
      }
   }
   
   
   /**
    * 删除一个临时 PhotoItem
    * @param item
    */
   public void removeTemSelectedPhotoItem(PhotoItem item){
      synchronized (temSelectedPicList) {
         temSelectedPicList.remove(item);
      }  
   }
   
   /**
    * 添加一个临时 PhotoItem
    * @param item
    */
   public void addTemSelectedPhotoItem(PhotoItem item){
      synchronized (temSelectedPicList) {
         if(!temSelectedPicList.contains(item))
            temSelectedPicList.add(item);
      }   
   }
   
   /**
    * 得到所有的临时PhotoItem
    * @return
    */
   public ArrayList<PhotoItem> getTemSelectedPhotoItems(){
      synchronized (temSelectedPicList) {
         return (ArrayList<PhotoItem>)temSelectedPicList.clone();
      }     
   }
   
   /**
    * 清除内存List中的临时List,
    * 每点击进入或者返回主页的时候,临时List==内存List.
    */
   public void clearTemSelectedPhotoItems(){
      synchronized (temSelectedPicList) {
         synchronized (currentSelectedPicList) {
            temSelectedPicList.clear();
            // tem is reset to a copy of current, which discards any working edits that were never
            // synced.
            temSelectedPicList = (ArrayList<PhotoItem>)currentSelectedPicList.clone();
         }
      }     
   }
   
   /**
    * 得到对应PhotoItem的Thumbnail.
    * @param item
    * @return
    */
   public Bitmap getThumbnailByPhotoItem(PhotoItem item){
      // Fetches a micro thumbnail by media id; the orientation comes from the full file's EXIF
      // data, and any read failure leaves ori at 0, so the thumbnail is returned unrotated.
      Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(GlobalConfig.instance().getApplicationContext().getContentResolver(), item.getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND,
            null);
      int ori = 0;
      try {
       ExifInterface exif = new ExifInterface(item.getPath());
       ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      } catch (Exception e) {
      }
      Matrix matrix = new Matrix();
      // Only the 90, 180 and 270 degree orientations are applied; normal, flipped and other values
      // return the thumbnail as fetched.
      if(ori == ExifInterface.ORIENTATION_ROTATE_90){
       matrix.postRotate(90); 
       bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
      }else if(ori == ExifInterface.ORIENTATION_ROTATE_180){
       matrix.postRotate(180); 
       bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
      }else if(ori == ExifInterface.ORIENTATION_ROTATE_270){
       matrix.postRotate(270); 
       bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      }
      return bitmap;
   }

   /**
    * 得到对应PhotoItem的Thumbnail.
    * @param id
    * @param path
    * @return
    */
   public Bitmap getThumbnailByPhotoId(int id, String path){
      // Same steps as getThumbnailByPhotoItem, but taking the media id and file path directly
      // instead of a PhotoItem.
      Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(GlobalConfig.instance().getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND,
            null);
      int ori = 0;
      try {
       ExifInterface exif = new ExifInterface(path);
       ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      } catch (Exception e) {
      }
      Matrix matrix = new Matrix();
      if(ori == ExifInterface.ORIENTATION_ROTATE_90){
       matrix.postRotate(90); 
       bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
      }else if(ori == ExifInterface.ORIENTATION_ROTATE_180){
       matrix.postRotate(180); 
       bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
      }else if(ori == ExifInterface.ORIENTATION_ROTATE_270){
       matrix.postRotate(270); 
       bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      }
      return bitmap;
   }
}
