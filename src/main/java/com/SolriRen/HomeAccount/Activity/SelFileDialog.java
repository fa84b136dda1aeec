/*
 * Lets the user browse the file system in a dialog and writes the chosen path back into the
 * caller's EditText. The constructor derives a starting directory from that EditText's text and
 * wires the list and buttons. ShowDiaLog rebuilds the list from msDir, and each row click updates
 * msDir or msFileName and rebuilds it again. Rows are hash maps keyed "IconRID" and "FileName",
 * and the icon resource id doubles as the row kind. SetDialogType should run before ShowDiaLog,
 * because RefreshList reads the type to decide whether files are listed.
 */
package com.SolriRen.HomeAccount.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelFileDialog {

	public static final int DIALOG_SEL_FILE=1;
	public static final int DIALOG_SEL_DIR=2;
	private AlertDialog mDialog;
	private int miDialogType;
	private Activity mOwnerAcivity;
	private EditText mET_FileName;
	private ListView mFileListView;
	private EditText mET_SelFileName;
	/**
	 * Current directory, always kept with a trailing slash so entry names can be appended
	 * directly.
	 */
	private String msDir;
	/**
	 * Name of the selected file in msDir, or empty when none is chosen; it is cleared on every
	 * directory change.
	 */
	private String msFileName;

	public SelFileDialog(Activity owner,EditText etSelFileName){
		mOwnerAcivity=owner;
		mET_SelFileName=etSelFileName;
		
		// Walks up to the nearest existing ancestor. For "/sdcard/data/a.txt" where only
		// "/sdcard/data" exists, msDir becomes "/sdcard/data/". An empty text has no parent, so
		// msDir becomes "/".
		String sDir=mET_SelFileName.getText().toString();
		File file=new File(sDir);
		if (file.exists() && file.isDirectory()){
			msDir=sDir;
		}else{
			file=file.getParentFile();
			while (file!=null && !file.exists()){
				file=file.getParentFile();
			}
		}
		// Also reached when the text is an existing directory, so that path is normalised to end
		// with "/"; for example, "/sdcard" gives "/sdcard/".
		if (file==null){
			msDir="/";
		}else{
			msDir=file.getPath()+"/";
		}
		
		msFileName="";
		
		LayoutInflater factory = LayoutInflater.from(owner);
        View layout = factory.inflate(R.layout.selfile_dialog, (ViewGroup)owner.findViewById(R.id.selfile_dialog_root));   
        AlertDialog.Builder builder=new AlertDialog.Builder(mOwnerAcivity);
        builder.setView(layout);
        builder.setTitle("选择要导入的数据文件");
        mDialog = builder.create();  
        
        mET_FileName=(EditText) layout.findViewById(R.id.selfile_fullname_et);
        mFileListView=(ListView) layout.findViewById(R.id.selfile_filelist_lv);
        mFileListView.setBackgroundColor(Color.BLACK);
        mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	OnClickFileList(position);  
            }     
		});
        
        mBT_Exit=(Button) layout.findViewById(R.id.selfile_cancel_bt);
        mBT_Exit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mDialog.dismiss();
			}
		});
        mBT_Ok=(Button) layout.findViewById(R.id.selfile_ok_bt);
        mBT_Ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// In directory mode msFileName stays empty, so only the directory path is written
				// back.
				mET_SelFileName.setText(msDir+msFileName);
				mDialog.dismiss();
			}
		});
 		
	}
	
	public void ShowDiaLog(){
		RefreshList();
		mDialog.show();
	}
	
	/**
	 * Any value other than the two constants leaves the title unchanged and lists files as file
	 * mode does; the field's default value is 0.
	 */
	public void SetDialogType(int iType){
		miDialogType=iType;
		switch(iType){
		case DIALOG_SEL_FILE:
			SetTile("选择要导入的文件");
			break;
		case DIALOG_SEL_DIR:
			SetTile("选择要导出的目录");
		break;
		}		
	}
    @SuppressWarnings("unchecked")
	private void OnClickFileList(int position){
    	if (position<0){
    		return ;
    	}
        HashMap<String, Object> itemdata = (HashMap<String, Object>)mFileListView.getItemAtPosition(position);
        int iIconRID=((Integer)itemdata.get("IconRID")).intValue();       
        File file=new File(msDir);

        // The refresh row matches no branch and just rebuilds the list. Going up from
        // "/sdcard/data/" gives "/sdcard/", and from "/sdcard/" gives "/" with no extra slash; at
        // "/" nothing changes.
        if (iIconRID==R.drawable.uponelevelicon && !msDir.equals("/")){
        	msDir=file.getParent();
        	if(!msDir.equals("/")){
        		msDir=msDir+"/";
        	}
        	msFileName="";
        }else if (iIconRID==R.drawable.foldericon){
        	msDir=msDir+(String)itemdata.get("FileName")+"/";
        	msFileName="";
        }else if (iIconRID==R.drawable.fileicon){
        	msFileName=(String)itemdata.get("FileName");
        }
        
    	RefreshList();   	
    }
    
    @SuppressWarnings("unchecked")
	private void RefreshList(){
    	List<HashMap<String, Object>> data = new ArrayList<HashMap<String ,Object>>();
    	File file=new File(msDir);
    	// list() returns names relative to msDir, which is why each entry is rebuilt below as
    	// msDir plus its name.
    	String [] filelist=file.list();
    	// 目录无法读取时按空目录处理
    	if (filelist==null){
    		filelist=new String[0];
    	}
    	// Two fixed rows always head the list. Their icon ids never equal the folder or file ids,
    	// so the sort below never places an entry ahead of them.
    	HashMap<String, Object> curdir= new HashMap<String, Object>();
    	curdir.put("IconRID", R.drawable.refreshicon);
    	curdir.put("FileName", ".(刷新)");
    	data.add(curdir);
    	HashMap<String, Object> uplevel= new HashMap<String, Object>();
    	uplevel.put("IconRID", R.drawable.uponelevelicon);
    	uplevel.put("FileName", "..(上一层目录)");
    	data.add(uplevel);
    	for (int i=0;i<filelist.length;i++){
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		File tmpfile=new File(msDir+filelist[i]);
    		//数据必须是可读的,并且不能隐藏
    		if(tmpfile.isHidden() || !tmpfile.canRead()){
    			continue;
    		}
	    	if (miDialogType==DIALOG_SEL_DIR && tmpfile.isFile()){
	    		continue;
	    	}

    		if (tmpfile.isFile()){
        		map.put("IconRID", R.drawable.fileicon);
    		}else{
        		map.put("IconRID", R.drawable.foldericon);
    		}
			map.put("FileName", filelist[i]);
			// Insertion sort: the entry goes before the first row of the same kind whose name
			// sorts after it ignoring case, or before the first file if the entry is a folder, or
			// else at the end. With rows refresh, up, folder "b" and file "x.txt", folder "A"
			// lands at index 2 and folder "c" at index 3. Folders thus precede files, and each
			// group is ordered case-insensitively.
			int iPos=data.size();
			for(int index=0;index<data.size();index++){
				HashMap<String, Object> item=data.get(index);
				if (((Integer)map.get("IconRID")).intValue()==((Integer)item.get("IconRID")).intValue()){
					if (((String)map.get("FileName")).compareToIgnoreCase((String)item.get("FileName"))<0){
						iPos=index;
						break;
					}
				}else if ((((Integer)map.get("IconRID")).intValue()==R.drawable.foldericon)
						&& (((Integer)item.get("IconRID")).intValue()==R.drawable.fileicon)){
					iPos=index;
					break;
				}
			}
			data.add(iPos, map);
    	}
    	FileListAdapter adapter = new FileListAdapter(
    			  mOwnerAcivity, 
    			  data,//数据源 
    			  R.layout.selfile_filelist_item,//ListItem的XML实现 
    			  new String[] {"IconRID", "FileName"}, 
    			  new int[] {R.id.selfile_icon, R.id.selfile_name}
    		);  
    	mFileListView.setAdapter(adapter);
    	mET_FileName.setText(msDir+msFileName);
    }
    

	private class FileListAdapter extends BaseAdapter{
		private int miResource;
		private List<HashMap<String, Object>> mListData;
		private Context mContext;
		private String[] msKeys;
		private int[] miViewIDs;
        private LayoutInflater mInflater; // 视图容器  
        private ButtonViewHolder mHolder;   
        
        public FileListAdapter(Context c,List<HashMap<String, Object>> appList,int resource,String[] from,int[] to){
			miResource=resource;
			mListData=appList;
			mContext=c;
	        mInflater = (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        // Keeps copies of the key and view-id arrays. getView uses only the first two entries
	        // of each, icon then name, so each array needs at least two.
	        msKeys=new String[from.length];
	        miViewIDs=new int[to.length];
	        System.arraycopy(from,0,msKeys,0,from.length);  
	        System.arraycopy(to,0,miViewIDs,0,to.length);  
        }
		
		
		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	    public View getView(int position, View convertView, ViewGroup parent) {  
	        // A recycled row already carries its holder as a tag, so findViewById runs only when a
	        // row is first inflated.
	        if (convertView != null) {  
	            mHolder = (ButtonViewHolder) convertView.getTag();  
	        } else {                 
	            convertView = mInflater.inflate(miResource, null);                    
	            //构建一个ViewHolder   	          	          	            
	            mHolder = new ButtonViewHolder();  
	            mHolder.ivIcon = ((ImageView) convertView.findViewById(miViewIDs[0]));  
	            mHolder.tvFileName= ((TextView) convertView.findViewById(miViewIDs[1])); 	            
	  
	            convertView.setTag(mHolder);   // 存入对象
	        }  
	        HashMap<String, Object> appInfo = mListData.get(position);  
	        if (appInfo != null) {                     
	            //设置holder中的属性内容  
	        	mHolder.ivIcon.setImageResource((Integer)appInfo.get(msKeys[0]));
	            mHolder.tvFileName.setText((String)appInfo.get(msKeys[1]));  
	        }  
	        
		    return convertView;  
		} 
		
	    private class ButtonViewHolder {  
	    	ImageView ivIcon;  
	        TextView tvFileName;  
	    }  		
		
	}  
    
	/**
	 * Only works after construction, because it sets the title on the dialog the constructor
	 * already created.
	 */
	public void SetTile(String sTile){
		mDialog.setTitle(sTile);
	}	
	


	private Button mBT_Exit;
	private Button mBT_Ok;
}
