/*
 * Shows a paged video list for the current search, or the saved bookmark list, depending on the
 * Mode extra in its intent. In the search modes, startConnection builds the query and calls
 * connectionUrl, and connectionSuccess receives the reply. That reply replaces videoList for the
 * first page or is appended for later pages. Scrolling to the bottom or tapping the footer moves
 * firstIndex on by maxResult and repeats the request, with mLockListView stopping a second request
 * while one is pending. Bookmark mode instead reloads from Global on each resume. Rows can be
 * bookmarked, removed or shared through the Facebook SDK; a share asked for before login waits in
 * saveObj until the session callback posts it.
 */
package com.az.searchtube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dongho.data.CustomListAdapter;
import com.dongho.data.DHActivity;
import com.dongho.data.Global;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.markupartist.android.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListActivity extends DHActivity implements AbsListView.OnScrollListener {
	private LayoutInflater mInflater;
	PullToRefreshListView listView = null;
	/**
	 * Backing array for the adapter; in search modes it stays null until the first reply arrives,
	 * so the click handler checks it before indexing.
	 */
	JSONArray videoList = null;
	CustomListAdapter cuAdapter;
	/**
	 * Read once from the intent extra in onCreate; decides whether the list pages from the network
	 * or shows bookmarks.
	 */
	Mode mode;
	/**
	 * True while a page request is pending; set in initListView and lastCellConnection and cleared
	 * only in connectionSuccess, so onScroll cannot fire a second request for the same page.
	 */
	boolean mLockListView;
	
	public enum Mode {
		Mode_Relevance,Mode_Published,Mode_ViewCount, Mode_BookMark,
	}
	final  int maxResult = 20;
	/**
	 * One-based start index sent as start-index; successive pages use 1, 21, 41 with a page size
	 * of 20.
	 */
	int firstIndex = 1;
	private UiLifecycleHelper uiHelper;
	
	private static final String PERMISSION = "publish_actions";
	
	private Button buttonFacebook;
	private boolean canPresentShareDialog;
	private boolean pendingAction = false;
	
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_list);
		// The launching intent must carry a Mode extra; MainTabActivity puts one in each tab's
		// intent.
		mode = (Mode) getIntent().getExtras().get("Mode");
		initListView();
		// Bookmark mode loads in onResume instead, so no request is made here.
		if(mode != Mode.Mode_BookMark){
			startConnection();
		}
		
		// Runs before onStart, which adds statusCallback to the active session and so needs one to
		// exist; facebookInit creates it if none is active.
		facebookInit(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so changes to Global's bookmark list since the last view are
		// shown.
		if(mode == Mode.Mode_BookMark){
			initBookMark();
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Registered only while started; onStop removes the same callback instance.
	    Session.getActiveSession().addCallback(statusCallback);
	}
	@Override
	public void onStop() {
	    super.onStop();
	    Session.getActiveSession().removeCallback(statusCallback);
	}
	
	
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Forwards login results to the active session so its state callbacks fire.
	        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	    }
	 
	 @Override
		protected void onSaveInstanceState(Bundle outState) {
		    super.onSaveInstanceState(outState);
		    Session session = Session.getActiveSession();
		    // Saved so facebookInit can restore the session from savedInstanceState after the
		    // activity is recreated.
		    Session.saveSession(session, outState);
		}
	 
	 @Override
	protected void onDestroy() {
		 Global.getInstance().getImageDownloader().clearCache();
		super.onDestroy();
	}
	 
	 
	 /**
	  * Points videoList at Global's bookmark array and redraws; deleteBookMark relies on this to
	  * re-sync row positions after a removal.
	  */
	 public void initBookMark(){
		 videoList = Global.getInstance().getJsonBookMark();
		 cuAdapter.setItems(videoList);
		 cuAdapter.notifyDataSetChanged();
	 }
		
		
		
					

		// Posts the pending item once the session has been opened by the login flow
		private class SessionStatusCallback implements Session.StatusCallback {
		    @Override
		    public void call(Session session, SessionState state,
		            Exception exception) {
		        if (session.isOpened()) {
		        	// saveObj is set by addFaceBook when no session was open; clearing it after
		        	// posting keeps later state changes from posting the same item again.
		        	if(saveObj != null){
		        	 postMovieFaceBook(saveObj);
		        	 saveObj = null;
		        	}
		        }
		    }
		}

		/**
		 * statusCallback drives login and session restore, while callback is handed to the
		 * UiLifecycleHelper.
		 */
		private Session.StatusCallback statusCallback = new SessionStatusCallback();
		private Session.StatusCallback callback = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	            onSessionStateChange(session, state, exception);
	        }
	    };
	
	 private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		 pendingAction = false;
	 }
	 
 
	 private void facebookInit(Bundle savedInstanceState){
		 
		 	 Session session = Session.getActiveSession();
			    // A session is built only when none is active: first from the saved bundle,
			    // otherwise a new one.
			    if (session == null) {
			        if (savedInstanceState != null) {
			            session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
			        }
			        if (session == null) {
			            session = new Session(this);
			        }
			        Session.setActiveSession(session);
			        // A session with a cached token is opened at once so checkFaceBookLogin can
			        // find it open.
			        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			            session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
			        }
		    }
			    
	        // uiHelper tracks the share dialogs presented in postMovieFaceBook.
	        uiHelper = new UiLifecycleHelper(this, callback);
	        uiHelper.onCreate(savedInstanceState);
		    
		    canPresentShareDialog = FacebookDialog.canPresentShareDialog(this,
			        FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
	 }



	
	
	
	public void initListView(){
		
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		// Locked until the first page arrives so onScroll cannot request page two early.
		mLockListView = true;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the paging modes get the scroll listener and the footer row that loads more.
		if(mode != Mode.Mode_BookMark){
			listView.setOnScrollListener(this);
			listView.addFooterView(mInflater.inflate(R.layout.custom_footer, null));
		}
			
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	         @Override
	         public void onRefresh() {
	        	 if(mode != Mode.Mode_BookMark){
		        	 // A refresh restarts at the first page, so connectionSuccess replaces the
		        	 // list instead of appending to it.
		        	 firstIndex = 1;
		        	 startConnection();
	        	 }else{
	        		 initBookMark();
	        		 // Bookmark data is local, so the refresh indicator is dismissed at once; in
	        		 // the paging modes connectionSuccess dismisses it.
	        		 listView.onRefreshComplete();
	        	 }
	        	 
	         }
        }); 
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		      @Override
		      public void onItemClick(AdapterView<?> parent, final View view,
		          int row, long id) {
		    	// With 20 items, tapping row 21 (the footer) gives 20 < 21 and loads the next
		    	// page, while row 20 plays videoList item 19.
		    	if(videoList != null){
		    		// Position videoList.length()+1 is the footer row when the header is counted, so
		    		// tapping it loads the next page.
		    		if(videoList.length() < row){
		    			lastCellConnection();
		    		}else{
		    			
		    			try {
		    				// row is shifted by one for the pull-to-refresh header
		    				String mobileUrl = videoList.getJSONObject(row-1).getJSONObject("player").getString("default");
		    				playUrl(mobileUrl);
		    			} catch (JSONException e) {
		    				e.printStackTrace();
		    			}
		    		}
		    	}
		      }

		    });
				
	        // Built around the current videoList, which may still be null; setItems swaps in each
	        // array loaded later.
	        cuAdapter = new CustomListAdapter(this, videoList, R.layout.custom_list){
			
				@Override
				public View setView(int position, View convertView, ViewGroup parent) {
					try {
						// Reads the activity's videoList rather than the adapter's items, so every
						// change to videoList is followed by setItems to keep the two in step.
						JSONObject jsonObject = videoList.getJSONObject(position);
						TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
						TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
					
						TextView tvViewCount = (TextView) convertView.findViewById(R.id.tvViewCount);
						Button btAddBookMark = (Button) convertView.findViewById(R.id.btAddBookMark);
						Button btDeleteBookMark = (Button) convertView.findViewById(R.id.btDeleteBookMark);
						Button btFaceBook = (Button) convertView.findViewById(R.id.btFaceBook);
						// The tag holds the row position as a string; addFaceBook, addBookmark and
						// deleteBookMark parse it back into an index into videoList.
						btFaceBook.setTag(""+position);
						if(mode == Mode.Mode_BookMark){
							btAddBookMark.setVisibility(View.GONE);
							btDeleteBookMark.setVisibility(View.VISIBLE);
							btDeleteBookMark.setTag(""+position);
						}else{
							btAddBookMark.setVisibility(View.VISIBLE);
							btDeleteBookMark.setVisibility(View.GONE);
							btAddBookMark.setTag(""+position);
						}
						
						TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
						ImageView ivThumbnail = (ImageView) convertView.findViewById(R.id.ivThumbnail);
						// Titles are numbered from 1, so position 0 shows as "1.".
						tvTitle.setText((position+1)+"."+jsonObject.getString("title"));
						
						tvDescription.setText(jsonObject.getString("description"));
						// Shows only the first ten characters of the uploaded value.
						tvDate.setText(jsonObject.getString("uploaded").substring(0, 10));
						// Any failure reading or formatting viewCount shows an error text, and the
						// thumbnail below still loads.
						try {
							tvViewCount.setText("Hits : "+Global.numberComma(jsonObject.getString("viewCount")));
						} catch (Exception e) {
							tvViewCount.setText("Hits : error");
						}
						
						JSONObject objThum = jsonObject.getJSONObject("thumbnail");
						String thumbnail = objThum.getString("hqDefault");
						// The shared downloader fetches the thumbnail and fills the image view.
						Global.getInstance().getImageDownloader().download(thumbnail, ivThumbnail);
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return convertView;
					
				}
			};
					
			
			listView.setAdapter(cuAdapter);
		
		}
		
	public void playUrl(String playUrl){
		Intent intent = new Intent(this, PlayActivity.class);
		intent.putExtra("url", playUrl);
		startActivity(intent);
	}
	

	
/**
 * The view's tag holds the row position set in setView. After the user confirms, the item is
 * shared at once if a session is open. Otherwise it waits in saveObj while loginFaceBook opens a
 * session, and SessionStatusCallback shares it then.
 */
public void addFaceBook(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want Content Link to FaceBook?")
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   int index = Integer.parseInt(v.getTag().toString());
		        	   try {
			        		 JSONObject obj = videoList.getJSONObject(index);
			        		 if(checkFaceBookLogin()){
			        			 postMovieFaceBook(obj);
			        		 }else{
			        			 saveObj = obj;
			        			 loginFaceBook();
			        		 }
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        	   
		           }
		       })
		       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();	   
	}
public boolean checkFaceBookLogin(){
	Session session = Session.getActiveSession();
	if (session != null && session.isOpened()) {
		return true;
	}else
		return false;
}
 
/**
 * Holds only one waiting item, so a second share request before login finishes replaces the first.
 */
JSONObject saveObj = null;
	private void loginFaceBook(){
		Session session = Session.getActiveSession();
		
		
		// A session that has been neither opened nor closed is opened in place; otherwise a new
		// active session is opened with the login UI allowed.
		if (!session.isOpened() && !session.isClosed()) {
		    session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
		} else {
		    Session.openActiveSession(this, true, statusCallback);
		}
	}
	
	private void logoutFaceBook(){
		Session session = Session.getActiveSession();
		 
		 if (!session.isClosed()) {
		        session.closeAndClearTokenInformation();
		    }
	}

 	private void postMovieFaceBook(JSONObject obj){
 		FacebookDialog shareDialog = createShareDialogBuilderForLink(obj).build();
 		// The dialog call is passed to uiHelper so its result can be matched when the activity
 		// returns.
 		uiHelper.trackPendingDialogCall(shareDialog.present());
	}
	
	
	
	/**
	 * Fields are read in order, so those after a missing one stay null and the dialog is still
	 * built with the nulls.
	 */
	private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink(JSONObject obj) {
		String name = null;
		String des = null;
		String link = null;
		try {
			JSONObject objPlayer = obj.getJSONObject("player");
			name = obj.getString("title");
			des = obj.getString("description");
			link = objPlayer.getString("default");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new FacebookDialog.ShareDialogBuilder(this)
		        .setName(name)
		        .setDescription(des)
		        .setLink(link);
		}
	
	
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.getPermissions().contains(PERMISSION);
	}

	
	
	
	
	
	
	

/**
 * Checks Global for an entry with the same id and offers the confirm dialog only when it is new;
 * if the id cannot be read, check stays false and the dialog is still shown.
 */
public void addBookmark(View v){
	int index = Integer.parseInt(v.getTag().toString());
	boolean check = false;
	try {
		String id = videoList.getJSONObject(index).getString("id");
		check = Global.getInstance().checkBookMarkId(id);
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
	if(check){
		Toast.makeText(this, "Content Duplicate.", Toast.LENGTH_LONG).show();
	}else{
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Add to Favorites?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int index = Integer.parseInt(v.getTag().toString());
					try {
						JSONObject obj = videoList.getJSONObject(index);
						Global.getInstance().addBookMarkJson(obj);
						Toast.makeText(ListActivity.this, "Success.", Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
}

	/**
	 * The tag indexes Global's bookmark array, because in bookmark mode videoList is that array;
	 * initBookMark then re-reads the list so the positions match again.
	 */
	public void deleteBookMark(View v){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Delete to Favorites?")
			.setCancelable(false)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					int index = Integer.parseInt(v.getTag().toString());
					Global.getInstance().deleteBookMarkIndex(index);
					
					initBookMark();
					Toast.makeText(ListActivity.this, "Success.", Toast.LENGTH_LONG).show();
					
				}
				
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			}
			});
		AlertDialog alert = builder.create();
		alert.show();

}




/**
 * The search text chooses between a keyword query with q and the uploads feed of the named user.
 * Paging comes from firstIndex and maxResult and the sort order from mode. connectionUrl sends the
 * request, and the reply arrives in connectionSuccess.
 */
public void startConnection(){
		// Known channel ids are fetched from their uploads feed instead of a keyword search
		if(!Global.getInstance().getSearch().equals("UCiRtotv7cVOYWF2_WIrJvPw")
				&& !Global.getInstance().getSearch().equals("UCFL1sCAksD6_7JIZwwHcwjQ")
				&& !Global.getInstance().getSearch().equals("UC78PMQprrZTbU0IlMDsYZPw")
				&& !Global.getInstance().getSearch().equals("UCOvg8ZDPeeqbEfKmcMbsnOw")
				&& !Global.getInstance().getSearch().equals("UCbD8EppRX3ZwJSou-TVo90A")){
			url = "http://gdata.youtube.com/feeds/api/videos";
			params.put("q", Global.getInstance().getSearch());
		}else{
			url = "http://gdata.youtube.com/feeds/api/users/" + Global.getInstance().getSearch() + "/uploads";
		}
		
		params.put("alt","jsonc");
		params.put("v","2");
		params.put("max-results",""+maxResult);
		// For example, the third page sends max-results=20 and start-index=41.
		params.put("start-index",""+firstIndex);
		if(mode == Mode.Mode_Relevance){
			params.put("orderby","relevance");
		}else if(mode == Mode.Mode_Published){
			params.put("orderby","published");
		}else{
			params.put("orderby","viewCount");
		}
		
		
		
		connectionUrl();
	}

public void connectionSuccess(JSONObject json){
	
	// A firstIndex of 1 means a first page or a refresh, so the reply replaces videoList; later
	// pages are appended in place. The adapter is reset and the lock released even if parsing
	// failed.
	super.connectionSuccess(json);
	try {
		// Dismisses the refresh indicator after both refreshes and page loads.
		listView.onRefreshComplete();
		JSONObject data = json.getJSONObject("data");
		JSONArray items = data.getJSONArray("items");
		if(firstIndex == 1){
			videoList = items;
		}else{
			addJsonList(items);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	
	cuAdapter.setItems(videoList);
	cuAdapter.notifyDataSetChanged();
	mLockListView = false;
}

	/**
	 * Appends each reply item to the existing videoList; items that are not objects are logged and
	 * skipped.
	 */
	public void addJsonList(JSONArray list){
		for(int i=0; i<list.length(); i++){
			try {
				JSONObject obj = list.getJSONObject(i);
				videoList.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// count is one past the last visible position; for example, firstVisibleItem 12 with 10
		// visible gives 22, which reaches a total of 22 for one page of 20 plus header and footer.
		int count =  firstVisibleItem + visibleItemCount;
		// The test against maxResult keeps a short first list, with its header and footer, from
		// triggering a load.
		if(count >= totalItemCount && totalItemCount > maxResult){
			if(!mLockListView){
				lastCellConnection();
			}
		}
	}
	
	/**
	 * Locks paging and moves the start index on by one page, for example from 1 to 21, before
	 * requesting; connectionSuccess releases the lock.
	 */
	public void lastCellConnection(){
		mLockListView = true;
		firstIndex += maxResult;
		startConnection();
	}

}
