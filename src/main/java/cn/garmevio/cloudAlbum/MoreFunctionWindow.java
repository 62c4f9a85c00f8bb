/*
 * Shows a bottom popup menu of rename, info, delete and cancel actions for one album folder, and
 * drives each action through its own dialogs and server calls. The constructor stores the folder
 * in a static field and builds the views, and building them first starts an asynchronous
 * folder-list request whose result is used to reject duplicate names on rename. Rename, info and
 * delete first report onActionStart and close the popup, then open a Dialog built from the same
 * shared layout with unneeded parts hidden. Results go back through the Callback, and onDismiss is
 * the last call made on every path that closes a dialog. s_folder, createTime and updateTime are
 * static, so all instances share them.
 */
package cn.garmevio.cloudAlbum;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Popup menu bound to one folder. All behaviour is wired up by initView during construction.
 */
public class MoreFunctionWindow extends PopupWindow{
	
	protected Context context;
	protected WindowManager windowManager;
	protected Callback callback;
	/**
	 * Starts as an empty placeholder and is replaced only when the folder list arrives with at
	 * least one entry.
	 */
	protected FolderInfos folderInfos;
	/**
	 * Static, so the most recently constructed window sets it for every instance. Both formatDates
	 * and the request handlers read it.
	 */
	public static FolderInfo s_folder;
	protected Button renameButton,infoButton,deleteButton,cancelButton;
	protected String user_id;
	protected String session_id;
	protected View contentView;
	/**
	 * Holds the progress dialog created last by createProgressDialog. Response handlers dismiss it
	 * through this field.
	 */
	protected ProgressDialog progressDialog;
	protected boolean isLoading=false;
	/**
	 * Filled by formatDates with yyyy/MM/dd text. Both are set to null when either timestamp fails
	 * to parse.
	 */
	public static String createTime,updateTime;
	/**
	 * Set by the duplicate scan in the rename watcher and cleared only in the branch that handles
	 * a duplicate.
	 */
	boolean namexists = false;

	/**
	 * The ids are stored before initView because loadFolders sends them in the folder-list request
	 * it starts.
	 */
	public MoreFunctionWindow(Context context, FolderInfo folderInfo,Callback callback, String user_id, String session_id) {

		super(context);

		this.context = context;
		this.s_folder = folderInfo;
		this.callback = callback;
		this.user_id = user_id;
		this.session_id = session_id;

		initView();
	}

	protected void initView() {
		
		// Runs first so the folder list is fetched while the views are being built.
		loadFolders();
		
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(CloudAlbumConfig.moreFunctionLayout, null);
		
		renameButton = (Button)contentView.findViewById(CloudAlbumConfig.renameButtonId);
		infoButton = (Button)contentView.findViewById(CloudAlbumConfig.infoButtonId);
		deleteButton = (Button)contentView.findViewById(CloudAlbumConfig.deleteButtonId);
		cancelButton = (Button)contentView.findViewById(CloudAlbumConfig.cancelButtonId);
		
		// One LayoutParams object is shared by all four buttons: full display width and one
		// twelfth of its height, so a 1920 px tall display gives 160 px buttons. Editing it later
		// changes every button.
		ViewGroup.LayoutParams LP = cancelButton.getLayoutParams();
		LP.width=windowManager.getDefaultDisplay().getWidth();
		LP.height=windowManager.getDefaultDisplay().getHeight()/12;
		cancelButton.setLayoutParams(LP);
		cancelButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
				callback.onDismiss();
			}
			
		});
		
		renameButton.setLayoutParams(LP);
		// Rename flow: closes the menu and opens an edit dialog prefilled with the current name.
		// The confirm action is rebound on each edit according to whether the text is blank,
		// unchanged, a duplicate or new.
		renameButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				callback.onActionStart();

				dismiss();
				
				final Dialog dialog = new Dialog(context,CloudAlbumConfig.dialogTheme);
				dialog.setContentView(CloudAlbumConfig.dialogLayout);

				TextView dialog_title = (TextView)dialog.findViewById(CloudAlbumConfig.dialogCancelId);
				final EditText editText = (EditText)dialog.findViewById(CloudAlbumConfig.dialogEditTextId);
				final ImageButton imageButton = (ImageButton)dialog.findViewById(CloudAlbumConfig.dialogClearButtonId);

				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// No dimming behind the dialog, and 70% of the display width, so 1080 px gives 756
				// px.
				params.dimAmount=0.0f;
				params.width = windowManager.getDefaultDisplay().getWidth()*70/100;
				window.setAttributes(params);
				dialog.setCancelable(false);

				editText.setText(s_folder.mFolderName);
				// Caps typed names at 8 characters. The prefill is set before the filter, so a
				// longer existing name appears untrimmed.
				editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
				editText.setSelection(editText.getText().length());

				dialog.show();

				// The view found by the cancel id closes the dialog and the menu after hiding the
				// keyboard.
				dialog_title.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

						dialog.dismiss();
						dismiss();
						callback.onDismiss();
					}
				});

				imageButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Clearing the text fires afterTextChanged with empty text, which shows
						// the enter-a-name toast.
						editText.setText("");
					}
				});

				final TextView confirmButton = (TextView)dialog.findViewById(CloudAlbumConfig.dialogConfirmId);

				editText.addTextChangedListener(new TextWatcher(){

					@Override
					public void afterTextChanged(Editable arg0) {
						// Empty or whitespace-only text hides the clear button and makes confirm
						// only repeat the prompt.
						if(arg0.length()==0 || (editText.getText().toString().trim().length()==0)){
							imageButton.setVisibility(ImageButton.GONE);
							ToastUtils.showToast(context, "请输入相册名称");
							confirmButton.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									ToastUtils.showToast(context, "请输入相册名称");
								}
								
							});
						}
						else if(arg0.length()>0&&(editText.getText().toString().trim().length()>0)&&(editText.getText().toString().trim().equals(s_folder.mFolderName))){
							// The trimmed text equals the current name, for example "Trip "
							// against "Trip", so confirm just closes without any request.
							editText.setVisibility(EditText.VISIBLE);
							imageButton.setVisibility(ImageButton.VISIBLE);
							confirmButton.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

									dialog.dismiss();
									dismiss();
									callback.onDismiss();
								}
								
							});
						}
						else{
							imageButton.setVisibility(ImageButton.VISIBLE);

							// Compares the trimmed text with every loaded folder name. If the list
							// has not arrived yet, only the placeholder's contents are checked.
							for(int i=0;i<folderInfos.mFolderInfos.size();i++){
								if(editText.getText().toString().trim().equals(folderInfos.mFolderInfos.get(i).mFolderName))
											namexists = true;
							}

							// A new name that matches no loaded folder makes confirm send the
							// rename request.
							if((!namexists) && editText.getText().toString().trim().length()>0 && (!editText.getText().toString().trim().equals(s_folder.mFolderName))){
								editText.setVisibility(EditText.VISIBLE);
								confirmButton.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {

									createProgressDialog("正在修改...").show();
									
									// The new Handler is created inside a click listener, which
									// runs on the main thread, so it binds to that thread's
									// looper. The two nulls fill the other updateFolder arguments.
									AlbumRequest.updateFolder(user_id, session_id, s_folder.mFolderId, editText.getText().toString().trim(), null, null, new Handler(), new RequestCallback<BaseResponseInfo>(){

										@Override
										public void onResponse(BaseResponseInfo response) {
											// A null response is treated as a network failure.
											if(response!=null){	
												if (response.mCode == 0){

													InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
													
													Toast.makeText(context,"修改成功",Toast.LENGTH_LONG).show();
									    		
										    		if(callback!=null){
										    			callback.onRenamed(editText.getText().toString().trim());
														}
										    		
										    		// Stores the update time as epoch seconds, matching
										    		// the ×1000 in formatDates. A millisecond value of
										    		// 1234567890123 is stored as "1234567890".
										    		s_folder.mUpdateTime = String.valueOf((new Date()).getTime()/1000);
										    		progressDialog.dismiss();
										    		dialog.dismiss();
										    		dismiss();
										    		callback.onDismiss();
												}
												// 205: the session has expired
												else if (response.mCode == 205){
													
													InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
													
													progressDialog.dismiss();
													dialog.dismiss();
													dismiss();
													// onSessionExpired is reported before the final
													// onDismiss.
													callback.onSessionExpired();
													callback.onDismiss();
												}
												else{
													InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
													imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
													
										    		Toast.makeText(context,"操作失败,请重新操作",Toast.LENGTH_LONG).show();
										    		progressDialog.dismiss();
													dialog.dismiss();
													dismiss();
									    			callback.onDismiss();
												}
											}
											else{
												InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
												
												Toast.makeText(context,"网络请求失败,请检查网络",Toast.LENGTH_LONG).show();
												progressDialog.dismiss();
								    			dialog.dismiss();
								    			dismiss();
								    			callback.onDismiss();
											}
										}
										
									});

								}
								
							});
						}
							else if(namexists && editText.getText().toString().trim().length()>0){
								// Clearing the flag here lets a later edit be checked again from
								// scratch. Confirm only warns that the name is taken.
								namexists = false;
								confirmButton.setOnClickListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										ToastUtils.showToast(context, "该相册名已被你使用，要完成创建请修改你输入的相册名");
									}
									
								});
							}
						}
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}

				
				});

				// Initial confirm behaviour before any edit. The text still holds the current
				// name, so confirm closes the dialog. The first edit replaces this listener.
				confirmButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						if(editText.getText().toString().trim().length()>0 && (editText.getText().toString().trim().equals(s_folder.mFolderName))){
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

							dialog.dismiss();
							dismiss();
							callback.onDismiss();
						}
						
					}
					
					});

			}
			
		});
		
		// Delete flow: two confirmation dialogs in turn, then the delete request.
		deleteButton.setLayoutParams(LP);
		deleteButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				callback.onActionStart();
				
				dismiss();
				
				final Dialog dialog = new Dialog(context,CloudAlbumConfig.dialogTheme);
				dialog.setContentView(CloudAlbumConfig.dialogLayout);

				TextView dialog_message = (TextView)dialog.findViewById(CloudAlbumConfig.dialogMessageId);
				dialog_message.setText("确认删除该相册么?");

				EditText editText = (EditText)dialog.findViewById(CloudAlbumConfig.dialogEditTextId);
				editText.setVisibility(EditText.GONE);

				ImageButton imageButton = (ImageButton)dialog.findViewById(CloudAlbumConfig.dialogClearButtonId);
				imageButton.setVisibility(ImageButton.GONE);

				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.dimAmount=0.0f;
				params.width = windowManager.getDefaultDisplay().getWidth()*70/100;
				window.setAttributes(params);
				dialog.setCancelable(false);

				TextView dialog_title = (TextView)dialog.findViewById(CloudAlbumConfig.dialogCancelId);
				dialog_title.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Cancelling at the first step closes only this dialog, since the menu was
						// already dismissed.
						callback.logEvent("相册删除/取消（第一次弹框）");
						dialog.dismiss();
						callback.onDismiss();
					}

				});

				TextView dialog_confirm = (TextView)dialog.findViewById(CloudAlbumConfig.dialogConfirmId);
				dialog_confirm.setText("删除相册");
				// The confirm button is 70/200 = 35% of the display width, so 1080 px gives 378
				// px.
				dialog_confirm.setLayoutParams(new LinearLayout.LayoutParams(windowManager.getDefaultDisplay().getWidth()*(70)/200,ViewGroup.LayoutParams.MATCH_PARENT));
				dialog_confirm.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {

						// The first dialog closes before the second, stronger warning is built
						// from the same layout.
						dialog.dismiss();

						callback.logEvent("相册删除/确认删除（提示框）");
						final Dialog deleteFoldersDialog = new Dialog(context,CloudAlbumConfig.dialogTheme);
						deleteFoldersDialog.setContentView(CloudAlbumConfig.dialogLayout);

						TextView dialog_message = (TextView)deleteFoldersDialog.findViewById(CloudAlbumConfig.dialogMessageId);
						dialog_message.setText("该相册内的图片也会被删除\n确定要删除该相册么?");

						EditText editText = (EditText)deleteFoldersDialog.findViewById(CloudAlbumConfig.dialogEditTextId);
						editText.setVisibility(EditText.GONE);

						ImageButton imageButton = (ImageButton)deleteFoldersDialog.findViewById(CloudAlbumConfig.dialogClearButtonId);
						imageButton.setVisibility(ImageButton.GONE);

						Window window = deleteFoldersDialog.getWindow();
						WindowManager.LayoutParams params = window.getAttributes();
						params.dimAmount=0.0f;
						params.width = windowManager.getDefaultDisplay().getWidth()*70/100;
						window.setAttributes(params);
						deleteFoldersDialog.setCancelable(false);

						TextView dialog_title = (TextView)deleteFoldersDialog.findViewById(CloudAlbumConfig.dialogCancelId);
						dialog_title.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								callback.logEvent("相册删除/取消（第二次弹框）");
								deleteFoldersDialog.dismiss();
								// Dismisses the first dialog and the menu again, which were
								// already closed earlier in this flow.
								dialog.dismiss();
								dismiss();
								callback.onDismiss();
							}

						});

						TextView dialog_confirm = (TextView)deleteFoldersDialog.findViewById(CloudAlbumConfig.dialogConfirmId);
						dialog_confirm.setText("删除相册");
						dialog_confirm.setLayoutParams(new LinearLayout.LayoutParams(windowManager.getDefaultDisplay().getWidth()*(70)/200,ViewGroup.LayoutParams.MATCH_PARENT));
						dialog_confirm.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {

								callback.logEvent("相册删除/删除相册（提示框）");

								createProgressDialog("正在删除").show();

								// The result is reported through a Handler created on the main
								// thread, as in rename.
								AlbumRequest.deleteFolder(user_id, session_id, s_folder.mFolderId, new Handler(), new RequestCallback<BaseResponseInfo>(){

									@Override
									public void onResponse(BaseResponseInfo response) {
										if(response!=null){

											if (response.mCode == 0){

												Toast.makeText(context,"删除成功",Toast.LENGTH_LONG).show();

												if(callback!=null){
													callback.onDeleted();
												}
											}
											// 205: the session has expired
											else if (response.mCode == 205){
												callback.onSessionExpired();
												Toast.makeText(context, "删除失败,您的账号已过期,请重新登录",Toast.LENGTH_LONG).show();
											}
											else{
												Toast.makeText(context,"删除失败,请重新操作",Toast.LENGTH_LONG).show();
											}
										}
										else{
											Toast.makeText(context,"网络请求失败,请检查网络",Toast.LENGTH_LONG).show();
											}

										// Success, session expiry, server error and network
										// failure all reach this same teardown, ending with
										// onDismiss.
										deleteFoldersDialog.dismiss();
										dialog.dismiss();
										progressDialog.dismiss();
										dismiss();
										callback.onDismiss();
										}
									});
							}

						});

						deleteFoldersDialog.show();

					}

				});

				dialog.show();

			}

		});

		infoButton.setLayoutParams(LP);
		// Info flow: shows the folder's creation and update dates in a dialog with a single
		// acknowledge button.
		infoButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				callback.onActionStart();
				
				dismiss();
				
				final Dialog dialog = new Dialog(context,CloudAlbumConfig.dialogTheme);				
				dialog.setContentView(CloudAlbumConfig.dialogLayout);
				
				// Refreshes the static date strings from s_folder before the message is built.
				formatDates();
	
				TextView dialog_message = (TextView) dialog.findViewById(CloudAlbumConfig.dialogMessageId);

				// The message is set only when both dates were formatted for this folder. Otherwise
				// the layout's own text stays.
				if((createTime!=null) && (updateTime!=null)){
					dialog_message.setText("创建时间:" + createTime + "\n" + "更新时间:" + updateTime);
				}
				
				EditText editText = (EditText)dialog.findViewById(CloudAlbumConfig.dialogEditTextId);
				editText.setVisibility(EditText.GONE);

				ImageButton imageButton = (ImageButton)dialog.findViewById(CloudAlbumConfig.dialogClearButtonId);
				imageButton.setVisibility(ImageButton.GONE);
				
				Window window = dialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.dimAmount=0.0f;
				params.width = windowManager.getDefaultDisplay().getWidth()*70/100;
				window.setAttributes(params);
				dialog.setCancelable(false);
				
				TextView dialog_confirm = (TextView)dialog.findViewById(CloudAlbumConfig.dialogConfirmId);
				TextView dialog_title = (TextView)dialog.findViewById(CloudAlbumConfig.dialogCancelId);
				dialog_confirm.setText("好的");
				// The cancel view is hidden so the confirm button is the only way to close the
				// dialog.
				dialog_title.setVisibility(TextView.GONE);
				
				dialog_confirm.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
						callback.onDismiss();
						
					}
					
				});

				dialog.show();
				
			}
			
		});
		
		// Applies the popup settings after all buttons are wired: full width, height wrapped to
		// content, a white background and the configured animation.
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);		
		setAnimationStyle(CloudAlbumConfig.popupAnimationStyle);
		ColorDrawable drawable = new ColorDrawable(0xffffffff);
		setBackgroundDrawable(drawable);
		
		// Any touch on the content reports onDismiss. Only a release above the menu's top edge
		// closes the popup: with the menu top at 400, a release at y=250 closes it and one at
		// y=600 does not.
		contentView.setOnTouchListener(new View.OnTouchListener(){

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				callback.onDismiss();
				
				int menu_top = contentView.findViewById(CloudAlbumConfig.menuLayoutId).getTop();
				
				int y = (int)event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y<menu_top){
						dismiss();
						callback.onDismiss();
					}
				}
				
				// Returning true consumes every touch on the content view.
				return true;
			}
			
		});

	}

	/**
	 * Returns the fresh empty placeholder as soon as the request is started. The field is swapped
	 * to the response only when it is non-null with a non-null, non-empty list, and otherwise
	 * stays empty.
	 */
	protected FolderInfos loadFolders() {

		folderInfos = new FolderInfos();

		AlbumRequest.getFolderList(user_id, session_id, new Handler(), new RequestCallback<FolderInfos>(){

			@Override
			public void onResponse(FolderInfos response) {
				if(response!=null){
					
					if(response.mFolderInfos!=null){
						if(response.mFolderInfos.size() > 0){

							folderInfos = response;
						}
					}
				}
			}
		});

		return folderInfos;
	}

	/**
	 * Replaces the progressDialog field with a new dialog that back or an outside touch can
	 * cancel. Nothing in the shown code stops the running request when it is cancelled.
	 */
	protected ProgressDialog createProgressDialog(String message){

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		
		return progressDialog;
		
	}
	
	/**
	 * Static and reads the shared s_folder. Both timestamps are epoch seconds stored as text and
	 * multiplied by 1000 for Date, so "86400" becomes 86400000 ms, which is "1970/01/02" in UTC.
	 * The formatter uses the default time zone.
	 */
	public static void formatDates(){
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");

			// Long.valueOf throws for null or non-numeric text. The catch then clears both strings.
			long s_add_time = Long.valueOf(s_folder.mAddTime);
			long s_update_time = Long.valueOf(s_folder.mUpdateTime);

			createTime = formatter.format(new Date(s_add_time*1000));
			updateTime = formatter.format(new Date(s_update_time*1000));

		}catch(Exception e){
			System.out.println("the Exception is >>>>>>>>>>" + e);
			createTime = null;
			updateTime = null;
		}
		

	}
	
	/**
	 * Events this window reports to its owner. onDismiss ends every flow, and onActionStart comes
	 * before the rename, info and delete dialogs.
	 */
	public interface Callback {
		void onDismiss();

		void onActionStart();
		
		void onRenamed(String folder_name);

		void onDeleted();
		
		void logEvent(String event);
		
		void onSessionExpired();
	}

}
