/*
 * Builds the bottom menu for one cloud album and wires its rename, delete, info and cancel
 * buttons, each of which closes the menu and may open an AlertDialogV1 built from the shared album
 * dialog layout. Rename and delete send AlbumRequest calls using userId, token and
 * folderInfo.mFolderId. On the reply they show a toast, dismiss every dialog still open and report
 * through the inherited callback. Nearly every path ends with callback.onMenuClosed(), so the host
 * learns the menu is gone whichever button or touch closed it. initView must run before the popup
 * is shown, because it supplies the content view and window settings.
 */
package cn.garmevio.cloudAlbum;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.widget.AlertDialogV1;

public class MoreFunctionWindow2 extends MoreFunctionWindow{
	/**
	 * Optional second listener, told only after a successful delete (code 0), in addition to
	 * callback.onAlbumDeleted().
	 */
	DeleteCallback deleteCallback;

	/**
	 * Passes null for all five superclass arguments, so context, callback and folderInfo must be
	 * set by other means before initView runs or its first getSystemService call will throw.
	 */
	protected MoreFunctionWindow2(){
		super(null, null, null, null, null);
	}

	@Override
	protected void initView(){
		loadFolders();
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(CloudAlbumConfig.moreFunctionLayout, null);

		renameButton = (Button)contentView.findViewById(CloudAlbumConfig.renameButtonId);
		infoButton = (Button)contentView.findViewById(CloudAlbumConfig.infoButtonId);
		deleteButton = (Button)contentView.findViewById(CloudAlbumConfig.deleteButtonId);
		cancelButton = (Button)contentView.findViewById(CloudAlbumConfig.cancelButtonId);

		// One LayoutParams object is shared by all four buttons: full display width and one
		// twelfth of its height, e.g. 1920 px tall gives 160 px per button.
		ViewGroup.LayoutParams lp = cancelButton.getLayoutParams();
		lp.width = windowManager.getDefaultDisplay().getWidth();
		lp.height = windowManager.getDefaultDisplay().getHeight()/12;

		cancelButton.setLayoutParams(lp);
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				dismiss();
				callback.onMenuClosed();
			}
		});

		renameButton.setLayoutParams(lp);
		renameButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				// Closes the menu before the rename dialog opens, so both are never on screen
				// together.
				callback.onMenuItemClick();
				callback.onStatEvent("云相册_内页_相册重命名 ");
				dismiss();
				LinearLayout customLayout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(CloudAlbumConfig.albumDialogLayout,
						null);
				// Despite its name, this is the dialog's left button, which acts as cancel for
				// renaming.
				TextView titleView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogLeftButtonId);
//		edittext
				final EditText input = (EditText)customLayout.findViewById(CloudAlbumConfig.dialogInputId);
//		edit删除按钮
				ImageButton clearButton = (ImageButton)customLayout.findViewById(CloudAlbumConfig.dialogClearButtonId);
				//dialog弹窗
				final AlertDialogV1 alertDialog = new AlertDialogV1(context);
				//设置edit显示的内容
				input.setText(folderInfo.mFolderName);
				// Places the cursor after the prefilled current name so typing appends to it.
				input.setSelection(input.getText().length());
				alertDialog.setCustomView(customLayout);
				ViewGroup.LayoutParams params =
						new LinearLayout.LayoutParams(customLayout.getLayoutParams());
				//宽的
				params.width = (windowManager.getDefaultDisplay().getWidth() * 75) / 100;
				customLayout.setLayoutParams(params);
				alertDialog.show();
				titleView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
						alertDialog.dismiss();
						dismiss();
						callback.onMenuClosed();
					}
				});
//	删除edittext文本框的内容
				clearButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						input.setText("");
					}
				});
				TextView hintView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogRightButtonId);
				// This first listener only rejects an empty or unchanged name. The listener that
				// actually sends the rename is installed in afterTextChanged, so no request can be
				// made until the text has been edited at least once.
				hintView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						if(TextUtils.isEmpty(input.getText().toString())) Toast.makeText(context,
								"相册不能为空", Toast.LENGTH_LONG).show();
						else{
							if(input.getText().toString().trim().equals(folderInfo.mFolderName))
								ToastUtils.showToast(context, input.getText()
										.toString()
										.trim() + "不可重复命名");
						}
					}
				});
//			设置点击相册名字时edit删除按钮的监听
				input.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){
					}

					@Override
					public void afterTextChanged(Editable s){
						// Once the trimmed name exceeds 8 characters, a LengthFilter(8) is
						// installed, so later edits cannot grow the text past 8 characters.
						if(input.getText().toString().trim().length() > 0
								&& input.getText().toString().trim().length() > 8){
							ToastUtils.showToast(context, "相册名字超过8个字,请您重新命名");
							InputFilter[] filters = {new InputFilter.LengthFilter(8)};
							input.setFilters(filters);
						}
						// For a trimmed length of 1 to 8, the right button is rebound to the
						// request-sending listener. Whitespace-only text such as three spaces has
						// s.length() 3 but trimmed length 0, matches none of the three branches
						// and leaves the previous listener in place.
						if(s.length() != 0 && input.getText().toString().trim().length() > 0
								&& input.getText().toString().trim().length() <= 8){
							clearButton.setVisibility(View.VISIBLE);
							hintView.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
									InputMethodManager inputMgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
									// When folderListInfo is null or empty, the click only hides
									// the keyboard and sends nothing.
									if(folderListInfo != null && folderListInfo.mFolderInfos.size() > 0){
										if(TextUtils.isEmpty(input.getText().toString().trim())) Toast.makeText(context,
												"相册不能为空", Toast.LENGTH_LONG).show();
										else{
											// isLoading serves as a duplicate flag here. Any
											// existing folder with the same trimmed name sets it,
											// and it is cleared after the warning so the next
											// click starts fresh.
											for(int i = 0; i < folderListInfo.mFolderInfos.size(); i++){
												if(input.getText()
														.toString()
														.trim().equals(folderListInfo.mFolderInfos.get(i).mFolderName)){
													isLoading = true;
												}
											}
											if(isLoading){
												ToastUtils.showToast(context, input.getText().toString().trim() + "已经存在,不可重复命名");
												isLoading = false;
											}else{
												progressDialog = ProgressDialog.show(context, null, "正在修改");
												//请求修改相册名
												AlbumRequest.updateFolder(userId, token, folderInfo.mFolderId, input.getText().toString().trim(), null, null, new Handler(), new RequestCallback<BaseResponseInfo>(){
													@Override
													public void onResponse(BaseResponseInfo info){
														if(info != null){
															if(info.mCode == 0){
																Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
																if(callback != null){
																	callback.onAlbumRenamed(input.getText().toString().trim());
																}
																// Stores the update time in whole seconds rather
																// than milliseconds, e.g. 12345678 ms becomes
																// "12345".
																folderInfo.mUpdateTime = String.valueOf(new Date().getTime() / 1000);
																progressDialog.dismiss();
																alertDialog.dismiss();
																dismiss();
																callback.onMenuClosed();
															}else if(info.mCode == 205){
																progressDialog.dismiss();
																alertDialog.dismiss();
																dismiss();
																callback.onTokenExpired();
																callback.onMenuClosed();
															}else{
																Toast.makeText(context, "修改失败,请重新操作", Toast.LENGTH_LONG).show();
																progressDialog.dismiss();
																alertDialog.dismiss();
																dismiss();
																callback.onMenuClosed();
															}
														}else{
															Toast.makeText(context, "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
															progressDialog.dismiss();
															alertDialog.dismiss();
															dismiss();
															callback.onMenuClosed();
														}
													}
												});
											}
										}
									}
								}
							});
						}else if(s.length() == 0 && input.getText().toString().trim().length() == 0){
							// An empty field hides the clear button and prompts for a name, but
							// the right button keeps whichever listener it had last.
							clearButton.setVisibility(View.GONE);
							ToastUtils.showToast(context, "请输入相册名称");
						}else if(s.length() != 0 && input.getText().toString().trim().length() > 0
								&& input.getText().toString().trim().length() > 8){
							ToastUtils.showToast(context, "相册名字超过8个字,请您重新命名");
							// Overlong names replace the request listener with one that only
							// repeats the warning, so a name that was valid earlier can no longer
							// be submitted.
							hintView.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
									ToastUtils.showToast(context, "相册名字超过8个字,请您重新命名");
								}
							});
						}
					}
				});
			}
		});

		deleteButton.setLayoutParams(lp);
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				callback.onMenuItemClick();
				callback.onStatEvent("云相册_内页_删除相册 ");
				dismiss();
				LinearLayout customLayout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(CloudAlbumConfig.albumDialogLayout,
						null);
				//标题
				TextView titleView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogMessageId);
				titleView.setText("确认删除该相册么?");
//		edittext
				EditText input = (EditText)customLayout.findViewById(CloudAlbumConfig.dialogInputId);
				// The shared dialog layout also serves confirmations: the input and clear button
				// are hidden, leaving only the message and two buttons.
				input.setVisibility(View.GONE);
//		edit删除按钮
				ImageButton clearButton = (ImageButton)customLayout.findViewById(CloudAlbumConfig.dialogClearButtonId);
				clearButton.setVisibility(View.GONE);
				//dialog弹窗
				final AlertDialogV1 alertDialog = new AlertDialogV1(context);
				alertDialog.setCustomView(customLayout);
				ViewGroup.LayoutParams params =
						new LinearLayout.LayoutParams(customLayout.getLayoutParams());
				//宽的
				params.width = (windowManager.getDefaultDisplay().getWidth() * 75) / 100;
				customLayout.setLayoutParams(params);
				TextView cancelTextView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogLeftButtonId);
				cancelTextView.setOnClickListener(new View.OnClickListener(){
					//删除对话框【取消】按钮点击
					@Override
					public void onClick(View v){
						callback.onStatEvent("相册删除/取消（第一次弹框）");
						alertDialog.dismiss();
						callback.onMenuClosed();
					}
				});
				//确定删除对话框
				TextView sureView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogRightButtonId);
				sureView.setText("删除相册");
				// The confirm button gets half the dialog width (75/200 of the display), e.g. 405
				// px on a 1080 px display.
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((windowManager.getDefaultDisplay().getWidth() * 75) / 200, ViewGroup.LayoutParams.MATCH_PARENT);
				sureView.setLayoutParams(lp2);
				sureView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// The first dialog is dismissed before the second confirmation is built,
						// so deletion needs two separate confirms.
						alertDialog.dismiss();
						callback.onStatEvent("相册删除/确认删除（提示框）");
						//第二次确认对话框
						LinearLayout confirmLayout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(CloudAlbumConfig.albumDialogLayout,
								null);
						TextView confirmTitleView = (TextView)confirmLayout.findViewById(CloudAlbumConfig.dialogMessageId);
						confirmTitleView.setText("该相册内的图片也会被删除\n确定要删除该相册么?");
						EditText confirmInput = (EditText)confirmLayout.findViewById(CloudAlbumConfig.dialogInputId);
						confirmInput.setVisibility(View.GONE);
						ImageButton confirmClearButton = (ImageButton)confirmLayout.findViewById(CloudAlbumConfig.dialogClearButtonId);
						confirmClearButton.setVisibility(View.GONE);
						final AlertDialogV1 confirmDialog = new AlertDialogV1(context);
						confirmDialog.setCustomView(confirmLayout);
						ViewGroup.LayoutParams confirmParams =
								new LinearLayout.LayoutParams(confirmLayout.getLayoutParams());
						confirmParams.width = (windowManager.getDefaultDisplay().getWidth() * 75) / 100;
						confirmLayout.setLayoutParams(confirmParams);
						TextView confirmCancelView = (TextView)confirmLayout.findViewById(CloudAlbumConfig.dialogLeftButtonId);
						confirmCancelView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v){
								callback.onStatEvent("相册删除/取消（第二次弹框）");
								confirmDialog.dismiss();
								// Dismisses alertDialog and the menu again so every window from
								// this flow is closed no matter how it was reached.
								alertDialog.dismiss();
								dismiss();
								callback.onMenuClosed();
							}
						});
						TextView confirmSureView = (TextView)confirmLayout.findViewById(CloudAlbumConfig.dialogRightButtonId);
						confirmSureView.setText("删除相册");
						confirmSureView.setLayoutParams(new LinearLayout.LayoutParams((windowManager.getDefaultDisplay().getWidth() * 75) / 200, ViewGroup.LayoutParams.MATCH_PARENT));
						confirmSureView.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v){
								//删除对话框
								callback.onStatEvent("相册删除/删除相册（提示框）");
								// progressDialog is an inherited field, so it holds only the
								// latest rename or delete progress dialog.
								progressDialog = ProgressDialog.show(context, null, "正在删除");
								//请求删除相册
								AlbumRequest.deleteFolder(userId, token, folderInfo.mFolderId,
										new Handler(), new RequestCallback<BaseResponseInfo>(){
											@Override
											public void onResponse(BaseResponseInfo info){
												if(info != null){
													if(info.mCode == 0){
														Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
														// callback is null-checked here, yet it is called
														// without a check further down in this same reply
														// handler.
														if(callback != null) callback.onAlbumDeleted();
														if(deleteCallback != null)
															deleteCallback.onDeleted(info.mCode);
													}else if(info.mCode == 205){
														callback.onTokenExpired();
														Toast.makeText(context, "删除失败,您的账号已过期,请重新登录", Toast.LENGTH_LONG).show();
													}else{
														Toast.makeText(context, "删除失败,请重新操作", Toast.LENGTH_LONG).show();
													}
												}else{
													Toast.makeText(context, "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
												}
												// The cleanup runs after every outcome, success,
												// error or null reply, so no dialog or progress
												// indicator is left open.
												confirmDialog.dismiss();
												alertDialog.dismiss();
												progressDialog.dismiss();
												dismiss();
												callback.onMenuClosed();
											}

										});
							}
						});
						confirmDialog.show();
					}
				});
				alertDialog.show();
			}
		});

		infoButton.setLayoutParams(lp);
		infoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				callback.onMenuItemClick();
				dismiss();
				LinearLayout customLayout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(CloudAlbumConfig.albumDialogLayout,
						null);
				// formatDates fills the static createTime and updateTime, which are read right
				// after. If either is null, the message view keeps the layout's default text.
				MoreFunctionWindow.formatDates();
				//标题
				TextView titleView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogMessageId);
				if(MoreFunctionWindow.createTime != null && MoreFunctionWindow.updateTime != null)
					titleView.setText("创建时间:" + MoreFunctionWindow.createTime + "\n" + "更新时间:" + MoreFunctionWindow.updateTime);
//		edittext
				EditText input = (EditText)customLayout.findViewById(CloudAlbumConfig.dialogInputId);
				input.setVisibility(View.GONE);
//		edit删除按钮
				ImageButton clearButton = (ImageButton)customLayout.findViewById(CloudAlbumConfig.dialogClearButtonId);
				clearButton.setVisibility(View.GONE);
				//dialog弹窗
				final AlertDialogV1 alertDialog = new AlertDialogV1(context);
				alertDialog.setCustomView(customLayout);
				ViewGroup.LayoutParams params =
						new LinearLayout.LayoutParams(customLayout.getLayoutParams());
				//宽的
				params.width = (windowManager.getDefaultDisplay().getWidth() * 75) / 100;
				customLayout.setLayoutParams(params);
				// The info dialog keeps only one button: the right one is hidden and the left one
				// is relabelled to close the dialog.
				TextView cancelTextView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogRightButtonId);
				cancelTextView.setVisibility(View.GONE);
				TextView sureView = (TextView)customLayout.findViewById(CloudAlbumConfig.dialogLeftButtonId);
				sureView.setText("好的");
				sureView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						alertDialog.dismiss();
						callback.onMenuClosed();
					}
				});
				alertDialog.show();
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		setAnimationStyle(CloudAlbumConfig.menuAnimationStyle); //设置加载动画
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF); //白色背景

		setBackgroundDrawable(dw);
		// A tap released above the top of the menu panel counts as outside the menu and closes it.
		// Returning true consumes every touch on the content view, so none falls through beneath
		// it.
		contentView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				int height = contentView.findViewById(CloudAlbumConfig.menuPanelId).getTop();
				int y = (int)event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(y < height){
						dismiss();
						callback.onMenuClosed();
					}
				}
				return true;
			}
		});
		//点击外部可取消
		setOutsideTouchable(true);
		// The interceptor acts on ACTION_DOWN above the panel, closing the menu before the
		// release. It returns false otherwise, so taps on the buttons still reach their click
		// listeners.
		setTouchInterceptor(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					int height = contentView.findViewById(CloudAlbumConfig.menuPanelId).getTop();
					int y = (int)event.getY();
					if(y < height){
						dismiss();
						callback.onMenuClosed();
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Callback for hosts that need to know about a completed delete beyond the general menu
	 * callback. The code passed is the server response code.
	 */
	public static interface DeleteCallback{
		void onDeleted(int code);
	}
}
