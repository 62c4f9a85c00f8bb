/*
 * Builds the album name screen for the create, edit and move modes, and hands the chosen name
 * either to the server or to a subclass. init stores its arguments and lets the subclass run
 * prepareData. Then initViews inflates the layout through resIdMap, wires the buttons, name field
 * and category list, and finally calls setupMode. Pressing confirm hides the keyboard, checks the
 * trimmed name against existingNames, and uses applyCategory to choose between createFolder, which
 * calls AlbumDataDealt.createAlbumInCategory, and the abstract saveFolder. Results come back
 * through abstract hooks such as onSaveSuccess, onFolderCreated, onFolderLoaded and onCancel.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.AlbumDataCallBack;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.cloudAlbum1.albumAdapter.CloudAlbumCreateAdapter;
import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.storage2.AlbumDataDealt;
import cn.garmevio.storage2.entity.FolderInfo;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.utils.StringUtils;
import cn.garmevio.widget.PressedButton;

import java.util.List;
import java.util.Map;

public abstract class CloudAlbumCreateFolderLayout extends CloudAlbumBaseLayout {

    /**
     * Keyed by the values of config fields. Every lookup in initViews unboxes the result, so a
     * missing key throws NullPointerException.
     */
    protected Map<String, Integer> resIdMap;

    protected RelativeLayout rootLayout;
    protected LinearLayout contentLayout;
    protected TextView titleTxt;
    protected RelativeLayout titleLayout;
    protected PressedButton cancelBtn;
    protected Button confirmBtn;
    protected EditText nameEdit;
    protected PressedButton extraBtn;
    protected ImageButton clearBtn;
    protected ListView nameListView;

    /**
     * Names the typed name is compared against, trimmed input to stored value and case-sensitive.
     * When the list is null the duplicate check is skipped.
     */
    protected List<String> existingNames;
    /**
     * In edit mode, confirm and applyCategory write mCatId straight into this object, so anyone
     * holding the same reference sees the change.
     */
    protected FolderInfo folderInfo;
    protected String folderTitle;
    /**
     * Decides setupMode's branch and the confirm path. 12290 means edit; 4096, 4097, 12289 and
     * 20481 take the create/move path; any other value makes confirm do nothing beyond hiding the
     * keyboard.
     */
    protected int mode;
    /**
     * The category id the folder had when edit mode was set up. Confirm puts it back when the name
     * is left unchanged.
     */
    private String originalCatId;

    protected CloudAlbumCreateAdapter createAdapter;


    public CloudAlbumCreateFolderLayout(Context context) {
        super(context);
    }

    /**
     * Must be called before the view is used, because it runs initViews, which creates every child
     * view the listeners touch.
     */
    public void init(Drawable bg, Map<String, Integer> resIdMap,List<String> existingNames, FolderInfo folderInfo, String title, int mode){
        this.placeholder = bg;
        this.resIdMap = resIdMap;
        this.existingNames = existingNames;
        this.folderInfo = folderInfo;
        this.folderTitle = title;
        this.mode = mode;

        // A non-null drawable replaces the background; without one, a fixed solid colour is used
        // instead.
        if (placeholder != null){
            this.setBackgroundDrawable(null);
            this.setBackgroundDrawable(bg);
        }else {
            this.setBackgroundColor(0xFFF7AFB2);
        }

        // prepareData runs first so a subclass can adjust fields before initViews and setupMode
        // read mode, folderInfo and existingNames.
        prepareData();
        initViews();
    }

    protected abstract void prepareData();

    @Override
    protected void setProgressVisible(boolean visible) {

    }

    @Override
    protected void onReady() {

    }


    /**
     * List order differs from the ids applyCategory assigns. Position 2 is "自拍" but maps to 3, and
     * position 4 is "宝宝" but maps to 2.
     */
    protected String[] categoryNames = {"旅行相册",  "DIY美食", "自拍", "家庭合照", "宝宝", "萌宠"};
    /**
     * Starts at 0 and is changed only by applyCategory outside edit mode. createFolder sends
     * whatever value it last held.
     */
    protected int categoryIndex = 0;
    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) inflater.inflate(resIdMap.get(config.createLayout), null);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(rootLayout, lps);

        contentLayout = (LinearLayout) rootLayout.findViewById(resIdMap.get(config.createNewAlbumEdit));
        contentLayout.setVisibility(VISIBLE);
        titleLayout = (RelativeLayout)rootLayout.findViewById(resIdMap.get(config.createTitle));
        titleLayout.setVisibility(VISIBLE);

        cancelBtn = (PressedButton)rootLayout.findViewById(resIdMap.get(config.leftBtn));
        cancelBtn.setOnClickListener(clickListener);

        extraBtn = (PressedButton)rootLayout.findViewById(resIdMap.get(config.rightBtn));
        extraBtn.setVisibility(GONE);

        confirmBtn = (Button)rootLayout.findViewById(resIdMap.get(config.rightCreateBtn));
        confirmBtn.setVisibility(VISIBLE);
        confirmBtn.setOnClickListener(clickListener);

        nameEdit = (EditText)rootLayout.findViewById(resIdMap.get(config.albumName));
        titleTxt = (TextView)rootLayout.findViewById(resIdMap.get(config.centerTitleTxt));
        titleTxt.setText(R.string.cloudalbumcreatefolderlayout_create_album);

        // The clear button is looked up with the rightSaveBtn key, so that map entry must point at
        // the clear control in this layout.
        clearBtn = (ImageButton)rootLayout.findViewById(resIdMap.get(config.rightSaveBtn)) ;
        clearBtn.setOnClickListener(clickListener);

        nameListView = (ListView)rootLayout.findViewById(resIdMap.get(config.createList));

        // The adapter shows categoryNames in order, so a clicked position indexes straight into
        // that array in the item listener.
        createAdapter = new CloudAlbumCreateAdapter(resIdMap, inflater, config);
        nameListView.setAdapter(createAdapter);
        createAdapter.setItems(categoryNames);
        createAdapter.notifyDataSetChanged();

        nameEdit.addTextChangedListener(new CommonUtils.MyTextWatcher(16, 32, null) {
            @Override
            public void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);
                // Posting defers the check to a later pass of the UI thread, so it reads the
                // field's text as it stands after the watcher's own handling.
                nameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        // Whitespace-only text counts as empty. For example, pressing clear sets
                        // "" and this branch then greys the confirm button, hides clear and shows
                        // the prompt toast.
                        if (nameEdit.getText().toString().trim().length() > 0) {
                            clearBtn.setVisibility(VISIBLE);
                            setRightTextBtnColor(true);
                        } else {
                            setRightTextBtnColor(false);
                            clearBtn.setVisibility(GONE);
                            Toast.makeText(context, "请输入相册名", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        nameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filling the field with the category name triggers the watcher above. The cursor
                // then moves to the end so further typing appends to the name.
                nameEdit.setText(categoryNames[position]);
                nameEdit.setSelection(nameEdit.getText().length());
            }
        });

        // Called last because the mode setup writes into views that exist only after the lookups
        // above.
        setupMode(mode);
    }

    protected abstract void setRightTextBtnColor(boolean isEnable);

    /**
     * 4097 and 20481 get no setup here, but the confirm handler still accepts them on the
     * create/move path.
     */
    protected void setupMode(int mode){
        switch (mode){
            // create
            case 4096:{
                setupCreateMode();
            }
            break;

            // edit
            case 12290:{
                setupEditMode();
            }
            break;

            // move
            case 12289:{
                setupMoveMode();
            }
            break;
        }
    }

    protected void setupCreateMode(){

    }

    protected void setupEditMode(){
        // Shows nothing unless a folder was passed. Even then, the confirm handler still reads
        // folderInfo in edit mode.
        if (folderInfo != null && mode == 12290 ){
            nameEdit.setText(folderInfo.mFolderName);
            nameEdit.setSelection(nameEdit.getText().length());
            confirmBtn.setTextColor(0xFFFFFFFF);
            clearBtn.setVisibility(VISIBLE);
            titleTxt.setText("相册编辑");
            originalCatId = folderInfo.mCatId;
        }
    }

    protected void setupMoveMode(){

    }

    protected void createFolder(final String folderName){
        // categoryIndex must already be set; the confirm handler calls applyCategory just before
        // this, which stores the index for a known category name.
        AlbumDataDealt.createAlbumInCategory(context, userId, accessToken, folderName, categoryIndex, null, null, handler, new AlbumDataCallBack<BaseResponseInfo>() {
            @Override
            public void onSuccess(BaseResponseInfo info) {
                // Only code 0 counts as success: onSaveSuccess runs first, then onFolderCreated.
                // Any other code ends without a callback here.
                if (info.mCode ==0){
                    onSaveSuccess();
                    onFolderCreated(folderName);
                }
            }

            @Override
            public void onStart() {
                onRequestError();
            }

            @Override
            public void onFinish() {

            }
        });

    }


    protected void getFolderInfos() {
        AlbumDataDealt.fetchFolderInfos(context, userId, accessToken, handler, true, new AlbumDataCallBack<FolderInfos>() {
            @Override
            public void onSuccess(FolderInfos folderInfos) {
                // Only the first folder, if any, is reported.
                if (!folderInfos.mFolderInfos.isEmpty()) {
                    onFolderLoaded(folderInfos.mFolderInfos.get(0));
                }
            }

            @Override
            public void onStart() {
                onRequestError();
            }

            @Override
            public void onFinish() {

            }
        });
    }


    protected abstract void onFolderLoaded(FolderInfo folderInfo);

    protected abstract void onFolderCreated(String folderName);

    protected abstract void onCancel();
    protected abstract void onSaveSuccess();
    protected abstract void onRequestError();

    // In edit mode sets the folder's category id; otherwise stores the category index and reports a known category
    protected boolean applyCategory(String categoryName){
        // Only a non-edit mode can return true, because edit mode takes the mCatId branch in every
        // case. For example, "宝宝" in create mode sets categoryIndex to 2 and returns true, so
        // confirm calls createFolder. In edit mode the same name sets mCatId to "2" and returns
        // false.
        boolean isNewCategory =false;
        switch (categoryName){
            case "旅行相册":{
                if (mode == 12290){
                    folderInfo.mCatId = String.valueOf(0);
                }else {
                    categoryIndex = 0;
                    isNewCategory = true;
                }
            }
            break;
            case"自拍":{
                if (mode == 12290){
                    folderInfo.mCatId = String.valueOf(3);
                }else {
                    categoryIndex = 3;
                    isNewCategory = true;
                }
            }
            break;
            case"家庭合照":{
                if (mode == 12290){
                    folderInfo.mCatId = String.valueOf(3);
                }else {
                    categoryIndex = 3;
                    isNewCategory = true;
                }
            }
            break;
            case"宝宝":{
                if (mode == 12290){
                    folderInfo.mCatId = String.valueOf(2);
                }else {
                    categoryIndex = 2;
                    isNewCategory = true;
                }
            }
            break;

            case "DIY美食":{
                if (mode == 12290){
                    folderInfo.mCatId = String.valueOf(1);
                }else {
                    categoryIndex = 1;
                    isNewCategory = true;
                }
            }
            break;

            case "萌宠":{
                if (mode == 12290){
                    folderInfo.mCatId = String.valueOf(4);
                }else {
                    categoryIndex = 4;
                    isNewCategory = true;
                }
            }
            break;
            // A name that is not a category changes neither mCatId nor categoryIndex, and the
            // method returns false.
            default:{
                if (mode == 12290){
                }
            }
            break;
        }
        return isNewCategory;
    }

    protected abstract void saveFolder(String folderName, FolderInfo folderInfo, int mode);



    protected OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // The keyboard is hidden before the hook so it does not stay open once the subclass
            // leaves this screen.
            if (v == cancelBtn){
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                onCancel();
            }else if (v == confirmBtn){
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                // An empty or blank name stops here with a toast, and nothing is saved or sent.
                if (nameEdit.getText().toString().trim() != null && !nameEdit.getText().toString().trim().equals("")){
                    if (mode == 12290){
                        // Keeping the same name skips the duplicate check, since the folder's own
                        // name may be in existingNames. The restored category id undoes any change
                        // an earlier confirm made through applyCategory.
                        if (folderInfo.mFolderName.equals(nameEdit.getText().toString().trim())){
                            folderInfo.mCatId = originalCatId;
                            saveFolder(nameEdit.getText().toString().trim(), folderInfo, mode );
                        }else {
                            boolean isExistsFolder =false;
                            // The scan does not stop at the first match; any equal entry marks the
                            // name as taken.
                            if (existingNames != null){
                                for (int i=0; i<existingNames.size(); i++){
                                    String name = existingNames.get(i);
                                    if (name.equals(nameEdit.getText().toString().trim()) ){
                                        isExistsFolder =true;
                                    }
                                }
                            }

                            if (isExistsFolder){
                                ToastUtils.showToast(context, StringUtils.getString(context, R.string.mydialog_input_another_name));
                            }else{
                                // In edit mode applyCategory always returns false, so a free name
                                // is always passed to saveFolder, with mCatId already set when the
                                // name is a category.
                                boolean b = applyCategory(nameEdit.getText().toString().trim());
                                if (!b){
                                    saveFolder(nameEdit.getText().toString().trim(), folderInfo, mode );
                                }

                            }
                        }
                    }else if (mode == 4096 || mode == 4097
                            || mode == 12289 || mode == 20481){

                        // Create and move modes use the same duplicate rule as edit mode, but a
                        // category name goes to the server through createFolder. Any other name is
                        // handed to saveFolder.
                        boolean isNewCategory = false;
                        boolean isExistsFolder =false;
                        if (existingNames != null){
                            for (int i=0; i<existingNames.size(); i++){
                                String name = existingNames.get(i);
                                isExistsFolder = name.equals(nameEdit.getText().toString().trim()) || isExistsFolder;
                            }
                        }
                        if (isExistsFolder){
                            ToastUtils.showToast(context, StringUtils.getString(context, R.string.mydialog_input_another_name));
                        }else {
                            isNewCategory = applyCategory(nameEdit.getText().toString().trim());
                            if (isNewCategory){
                                createFolder(nameEdit.getText().toString().trim());
                            }else {
                                saveFolder(nameEdit.getText().toString().trim(), folderInfo, mode );
                            }
                        }

                    }

                }else {
                    ToastUtils.showToast(context, StringUtils.getString(context, R.string.mydialog_input_album_name));
                }
            }else if (v == clearBtn){
                nameEdit.setText("");
            }
        }
    };
}
