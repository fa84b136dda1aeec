/*
 * Picks a file or directory by browsing the file system in a ListView. It starts from the nearest
 * existing directory of the path in the caller's EditText and writes the chosen directory plus
 * file name back to that EditText on OK. Navigation state is held in msDir and msFileName:
 * OnClickFileList changes them according to the clicked row's icon, and RefreshList then rebuilds
 * the rows and the path field. Each listing has a refresh row and an up-one-level row, followed by
 * folders and then files, both in case-insensitive name order. SetDialogType decides whether files
 * are listed, so it must be called before ShowDiaLog.
 */
package com.ellatix.xitongc.Activity;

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

public class SelFileDialog
{
	private Activity					mOwnerAcivity;
	private AlertDialog					mDialog;
	private ListView					mFileListView;
	private EditText					mET_SelFileName;
	private EditText					mET_FileName;
	/**
	 * The current directory, kept with a trailing slash so that entry names can be appended to it
	 * directly.
	 */
	private	String						msDir;
	/**
	 * The chosen file name. It is cleared whenever the directory changes.
	 */
	private String						msFileName;
	private Button						mBT_Exit;
	private Button						mBT_Ok;
	/**
	 * With DIALOG_SEL_DIR, RefreshList hides plain files. Any other value, including the default
	 * 0, lists files too.
	 */
	private int							miDialogType;
	public static final int				DIALOG_SEL_FILE	= 1;
	public static final int				DIALOG_SEL_DIR	= 2;
		
	public SelFileDialog(Activity owner, EditText etSelFileName)
	{
		mOwnerAcivity = owner;
		mET_SelFileName =etSelFileName;
		
		// Example: for /sdcard/data/x.csv where only /sdcard exists, the loop climbs from
		// /sdcard/data to /sdcard, and msDir becomes /sdcard/.
		String sDir = mET_SelFileName.getText().toString();
		File file = new File(sDir);
		if (file.exists() && file.isDirectory())
			msDir = sDir;
		else
		{
			file = file.getParentFile();
			while (file != null && !file.exists())
			{
				file = file.getParentFile();
			}
		}
		// An empty or relative path runs out of parents, so the picker falls back to the root.
		if (file == null)
			msDir = "/";
		else
			msDir = file.getPath() +"/";
		msFileName = "";
		
		LayoutInflater inflater = LayoutInflater.from(owner);
		View layout = inflater.inflate(R.layout.selfile_dialog,
				(ViewGroup) owner.findViewById(R.id.selfile_dialog_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerAcivity);
		builder.setView(layout);
		builder.setTitle("选择要导入的数据文件");
		
		mDialog = builder.create();
		
		mET_FileName = (EditText) layout.findViewById(R.id.selfile_fullname_et);
		
		mFileListView = (ListView) layout.findViewById(R.id.selfile_filelist_lv);
		mFileListView.setBackgroundColor(Color.BLACK);
		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				OnClickFileList(position);
			}
		});
		
		mBT_Exit = (Button) layout.findViewById(R.id.selfile_cancel_bt);
		mBT_Exit.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					mDialog.dismiss();
				}
			});
		mBT_Ok = (Button) layout.findViewById(R.id.selfile_ok_bt);
		mBT_Ok.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Pressing OK with no file picked writes just the directory.
					mET_SelFileName.setText(msDir + msFileName);
					mDialog.dismiss();
				}
			});
	}
	
	public void ShowDiaLog()
	{
		RefreshList();
		mDialog.show();
	}
	
	public void SetDialogType(int iType)
	{
		miDialogType = iType;
		switch (iType)
		{
		case DIALOG_SEL_FILE:
			// The title is set on the dialog that has already been created, which replaces the
			// generic title given in the constructor.
			SetTile("选择要导入的文件");
			break;
		case DIALOG_SEL_DIR:
			SetTile("选择要导出的目录");
			break;
		}
	}
	
	public void SetTile(String sTile)
	{
		mDialog.setTitle(sTile);
	}
	
	private void OnClickFileList(int position)
	{
		if (position >= 0)
		{
			@SuppressWarnings("unchecked")
			HashMap<String, Object> itemdata = (HashMap<String, Object>) mFileListView.getItemAtPosition(position);
			
			int iIconRID = (Integer) (itemdata.get("IconRID"));
			File file = new File(msDir);
			
			// At the root the up row does nothing but reload. Otherwise getParent returns a path
			// without a trailing slash, which is added back unless the parent is the root.
			if (iIconRID == R.drawable.uponelevelicon &&  !msDir.equals("/"))	//向上
			{
				msDir = file.getParent();
				if (!msDir.equals("/"))
					msDir = msDir + "/";
				msFileName = "";
			}
			else if (iIconRID ==R.drawable.foldericon)	//文件夹
			{
				msDir = msDir + (String) (itemdata.get("FileName")) + "/";
				msFileName = "";
			}
			else if (iIconRID ==R.drawable.fileicon) 	//文件
			{
				// Picking a file keeps the directory and sets only the name. The refresh row
				// matches no branch and simply reloads the list.
				msFileName = (String) (itemdata.get("FileName"));
			}
			
			RefreshList();
		}
	}
	
	private void RefreshList()
	{
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		File file = new File(msDir);
		String[] filelist = file.list();
		// 目录无法读取时按空目录处理
		if (filelist == null)
			filelist = new String[0];
		
		HashMap<String, Object> curdir = new HashMap<String, Object>();
		
		curdir.put("IconRID", R.drawable.refreshicon);
		curdir.put("FileName", ".(刷新)");
		
		data.add(curdir);
		
		HashMap<String, Object> uplevel = new HashMap<String, Object>();
		
		uplevel.put("IconRID", R.drawable.uponelevelicon);
		uplevel.put("FileName", "..(上一层目录)");
		
		data.add(uplevel);
		
		for (int i = 0; i < filelist.length; i++)
		{
			
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			
			File tmpfile = new File(msDir + filelist[i]);
			// Hidden and unreadable entries are skipped.
			if (tmpfile.isHidden())
				continue;
			if (!tmpfile.canRead())
				continue;
			if (miDialogType == DIALOG_SEL_DIR && tmpfile.isFile())
				continue;
			
			if (tmpfile.isFile())
				map.put("IconRID", R.drawable.fileicon);
			else 
				map.put("IconRID", R.drawable.foldericon);
			
			map.put("FileName", filelist[i]);
			
			// This is an insertion sort. The default position is the end. Scanning from the top,
			// the new entry goes before the first entry with the same icon whose name sorts after
			// it, or before the first file when the new entry is a folder. The two fixed rows have
			// other icons, so they stay first. Example: with rows refresh, up, b.txt, a folder z
			// goes in at index 2, and a file a.txt also goes in at index 2, because a.txt sorts
			// before b.txt.
			int iPos = data.size();
			for (int index = 0; index < data.size(); ++index)
			{
				HashMap<String, Object> item = data.get(index);
				if (((Integer) map.get("IconRID")).intValue() == ((Integer) item.get("IconRID")).intValue())
				{
					if (((String) map.get("FileName")).compareToIgnoreCase((String) item.get("FileName")) < 0)
					{
						iPos = index;
						break;
					}
				}
				else if ((Integer) map.get("IconRID") == R.drawable.foldericon && (Integer) item.get("IconRID") == R.drawable.fileicon)
				{
					iPos = index;
					break;
				}
			}
			
			data.add(iPos, map);
		}
		
		// The keys and view ids are paired by position: IconRID fills selfile_icon and FileName
		// fills selfile_name.
		FileListAdapter adapter = new FileListAdapter(
				mOwnerAcivity,
				data,// 数据来源
				R.layout.selfile_filelist_item,// ListItem的XML实现
				// 动态数组与ImageItem对应的子项
				new String[]
				{ "IconRID", "FileName" },
				// ListItem的XML文件里面的一个ImageView和一个TextView的ID
				new int[]
				{ R.id.selfile_icon, R.id.selfile_name });
		
		mFileListView.setAdapter(adapter);
		// The path field shows the current directory plus any chosen file after every refresh.
		mET_FileName.setText(msDir + msFileName);
	}
	
	/**
	 * Binds each row map to an icon view and a name view, using only the first and second key/id
	 * pairs it was given.
	 */
	private class FileListAdapter extends BaseAdapter
	{
		private Context					mContext;
		private LayoutInflater			mInflater;
		private ButtonViewHolder		mHolder;
		private List<HashMap<String, Object>> mListData;
		private int						miResource;
		private String					msKeys[];
		private int						miViewIDs[];

		public FileListAdapter(Context c, List<HashMap<String, Object>> appList,
				int resource, String[] from, int[] to)
		{
			miResource = resource;

			mListData = appList;
			mContext = c;

			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			msKeys = new String[from.length];
			miViewIDs = new int[to.length];
			System.arraycopy(from, 0, msKeys, 0, from.length);
			System.arraycopy(to, 0, miViewIDs, 0, to.length);
		}

		public int getCount()
		{
			return mListData.size();
		}

		public Object getItem(int position)
		{
			return mListData.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reused row views carry their holder in the tag, so findViewById runs only when a row
			// is inflated.
			if (convertView != null)
			{
				mHolder = (ButtonViewHolder) convertView.getTag();
			}
			else
			{
				convertView = mInflater.inflate(miResource, null);

				mHolder = new ButtonViewHolder();
				mHolder.ivIcon = (ImageView) convertView.findViewById(miViewIDs[0]);

				mHolder.tvFileName = (TextView) convertView.findViewById(miViewIDs[1]);
				
				convertView.setTag(mHolder);
			}
	
			HashMap<String, Object> appInfo = mListData.get(position);
			if (appInfo != null)
			{
				mHolder.ivIcon.setImageResource((Integer) appInfo.get(msKeys[0]));
				mHolder.tvFileName.setText((String) appInfo.get(msKeys[1]));
			}
			return convertView;
		}
		
		private class ButtonViewHolder
		{
			ImageView			ivIcon;
			TextView			tvFileName;
		}
	}
}
