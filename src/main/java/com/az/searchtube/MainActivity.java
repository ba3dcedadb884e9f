/*
 * Keeps a history of searches in shared preferences, shows it, and opens the tabbed results screen
 * for a new or chosen search. searchList is loaded once in onCreate before the adapter is built
 * around it. Each add or delete writes the whole array back as JSON text under the "list" key. A
 * search is handed on by storing its text in Global before MainTabActivity starts, and
 * ListActivity reads it from there.
 */
package com.az.searchtube;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dongho.data.CustomListAdapter;
import com.dongho.data.Global;
import com.dongho.data.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
CustomListAdapter cuAdapter;
ImageDownloader imageDownloader;

JSONArray searchList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initImageDownloader();
		// Must run before initListView, which hands searchList to the adapter.
		initJsonSearchList();
		initListView();
		initSearchButton();
		
	}
	
	
	public void initSearchButton(){
		EditText etName = (EditText) findViewById(R.id.etSearch);
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the search action triggers a search; returning false leaves the event
		        // unconsumed.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            searchName(null);
		        }
		        return false;
		    }
		});
	}
	
public void initImageDownloader() {
	imageDownloader = new ImageDownloader();
	imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
	Global.getInstance(this).setImageDownloader(imageDownloader);
}
   
   
   
   
   /**
    * Reads the list.json asset byte by byte and takes its "list" array as searchList; read or
    * parse errors are logged and leave searchList unchanged.
    */
   public void getJsonFile(){
	   AssetManager assets = getAssets();
		try {
			InputStream inputStream = assets.open("list.json");
		    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		    
		    for(int i = inputStream.read();i != -1;i = inputStream.read()){
		        buffer.write(i);
		    }

		    String jsonString = buffer.toString();
		    
		    try {
		    	  JSONObject jsonRootObject = new JSONObject(jsonString);
		    	   // Get the instance of JSONArray that contains JSONObjects
		    	  searchList = (JSONArray) jsonRootObject.get("list");
		    	        
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	   
	   
   }
	
   public void initListView(){
		
		ListView listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view,
		          int row, long id) {
		    	  JSONObject obj;
					try {
						// Row positions map straight to searchList indices because this list has
						// no header.
						obj = searchList.getJSONObject(row);
						nextIntent(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	  
		     }

		    });
				
	        cuAdapter = new CustomListAdapter(this, searchList, R.layout.custom_main_list){
			
				@Override
				public View setView(int position, View convertView, ViewGroup parent) {
					try {
						JSONObject jsonObject = searchList.getJSONObject(position);
						TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
						tvTitle.setText(jsonObject.getString("search"));
						Button btDelete = (Button) convertView.findViewById(R.id.btDelete);
						// The tag is the row position that deleteSearch parses back into an index.
						btDelete.setTag(""+position);
						
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return convertView;
					
				}
			};
					
			
			listView.setAdapter(cuAdapter);
		
		}
	   
	   
	   

	
	public void searchName(View v){
		EditText etName = (EditText) findViewById(R.id.etSearch);
		// Global receives the text as typed, while the history entry stores it trimmed.
		Global.getInstance(this).setSearch(etName.getText().toString());
		JSONObject obj = new JSONObject();
		try {
			obj.put("search", etName.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Duplicates are not added, and the results screen opens either way.
		addSearchList(obj);
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
	}
	
	public void nextIntent(JSONObject obj){
		try {
			Global.getInstance(this).setSearch(obj.getString("search"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
	}
	
	

	
	public void initJsonSearchList(){
		String stringJsonData = openLocalData();
		
		// With no saved value yet, an empty array is created and saved.
		if(stringJsonData == null){
			searchList = new JSONArray();
			saveLocalData(searchList.toString());
		}else{
			try {
				searchList = new JSONArray(stringJsonData);
			} catch (JSONException e) {
				// When parsing fails searchList stays null, and later list or add calls will fail.
				e.printStackTrace();
			}
		}
	}
	
	
	
	
	public String openLocalData(){
    	SharedPreferences prefs = getSharedPreferences("list", Context.MODE_PRIVATE);
    	String data = prefs.getString("list" , null);
    	return data;
    }
	
	public void saveLocalData(String data){
		SharedPreferences prefs = getSharedPreferences("list", Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = prefs.edit();
		  editor.putString("list", data);
		  // commit writes the value synchronously.
		  editor.commit();
	}
    
	public void updateLocalData(){
		saveLocalData(searchList.toString());
	}

	public void addSearchList(JSONObject obj){
		try {
			if(!checkSearchName(obj.getString("search"))){
				searchList.put(obj);
				updateLocalData();
				cuAdapter.setItems(searchList);
				cuAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Scans every entry and compares with equals, so matching is exact and case-sensitive; entries
	 * without a search field are logged and skipped.
	 */
	public boolean checkSearchName(String search){
		for(int i=0; i<searchList.length(); i++){
			try {
				JSONObject jo = searchList.getJSONObject(i);
				if(jo.getString("search").equals(search)){
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * The tag set in setView gives the row to remove; the adapter is then pointed at the new array
	 * that deleteSearchIndex stores.
	 */
	public void deleteSearch(View v){
		int index = Integer.parseInt(v.getTag().toString());
		deleteSearchIndex(index);
		cuAdapter.setItems(searchList);
		cuAdapter.notifyDataSetChanged();
		
	}
	
	public void deleteSearchIndex(int index){
		// jsonRemove returns a new array, which replaces searchList before it is saved.
		searchList = Global.jsonRemove(index, searchList);
		updateLocalData();
	}
	
	

	   
	   
}
