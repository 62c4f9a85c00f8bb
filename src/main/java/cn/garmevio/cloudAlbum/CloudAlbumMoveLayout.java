/*
 * Shows the owner's cloud folders other than the current one and moves the selected items into
 * whichever folder is tapped. setData stores the current folder id, the selected item ids and the
 * keepOriginal flag, then calls initView. initView inflates the move layout and calls
 * loadFolderList before the subclass's initContent. The folder-list request and the move request
 * both report through callbacks that end in onMoveSuccess, onLoginExpired or onRefresh. A
 * successful move also sets the static selection flags of CloudAlbumInnerLayout according to
 * keepOriginal.
 */
package cn.garmevio.cloudAlbum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.storage2.AlbumRequest;
import cn.garmevio.storage2.entity.FolderInfos;
import cn.garmevio.widget.PressedButton;

import java.util.List;

public abstract class CloudAlbumMoveLayout extends RelativeLayout {


    protected Context context;

    /**
     * Not assigned in this class; a subclass must set both before setData, since loadFolderList
     * reads them as soon as initView runs.
     */
    protected String ownerId,ownerToken;

    private PressedButton moveBackButton,moveHiddenButton;
    private LinearLayout moveContentLayout;

    private TextView moveTitle;
    ListView folderListView;

    protected String folderId;

    protected List<String> selectedItems;

    /**
     * Filled by loadFolderList with each selected id followed by a comma, and sent as the id list
     * of the move request.
     */
    protected String selectedIdsText = "";

    //移动成功后原素材是否保留
    protected boolean keepOriginal = false;

    public CloudAlbumMoveLayout(Context context) {
        super(context);
        this.context = context;

        handler = new Handler();
    }

    /**
     * Created in the constructor and passed to the move request, while the folder-list request
     * gets a fresh Handler of its own.
     */
    protected Handler handler;

    /**
     * The right button is hidden and the title fixed, so only the back button, which calls
     * onCancel, and the folder list respond to the user.
     */
    private void initView(){
        moveContentLayout = (LinearLayout) LayoutInflater.from(context).inflate(CloudAlbumConfig.moveLayout,null);
        RelativeLayout.LayoutParams moveContentLp = new RelativeLayout.LayoutParams(-1,-1);
        addView(moveContentLayout,moveContentLp);

        moveBackButton = (PressedButton) moveContentLayout.findViewById(CloudAlbumConfig.backButtonId);
        moveBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        moveHiddenButton = (PressedButton)moveContentLayout.findViewById(CloudAlbumConfig.rightButtonId);
        moveHiddenButton.setVisibility(GONE);

        moveTitle = (TextView)moveContentLayout.findViewById(CloudAlbumConfig.titleTextId);
        moveTitle.setText("移动相片至相册");

        folderListView = (ListView)moveContentLayout.findViewById(CloudAlbumConfig.folderListId);

        // loadFolderList only sends the request, so initContent runs before the folder list has
        // arrived.
        loadFolderList();

        initContent();
    }

    private void loadFolderList(){
        // Copied into final locals so the anonymous callbacks below can capture them.
        final String ownerId = this.ownerId;
        final String ownerToken = this.ownerToken;

        // Appends to whatever selectedIdsText already holds. For ids ["a", "b"] starting from "",
        // the text becomes "a,b,", ending with a comma. A null selection adds nothing.
        if(selectedItems != null){
            for(int i = 0;i < selectedItems.size();i++){
                selectedIdsText += selectedItems.get(i) + ",";
            }
        }

        AlbumRequest.getFolderList(ownerId, ownerToken, new Handler(), new RequestCallback<FolderInfos>() {
            @Override
            public void callback(final FolderInfos data) {
                if(data != null){
                    if(data.mCode == 0){
                        //展示文件夹名字列表，点击后通知服务器移动相片
                        //移除当前页文件夹

                        for(int i = 0;i < data.mFolderInfos.size();i++){
                            if(folderId.equals(data.mFolderInfos.get(i).mFolderId)){
                                data.mFolderInfos.remove(data.mFolderInfos.get(i));
                            }
                        }

                        // The adapter and the click handler read the same filtered list, so a row
                        // position maps straight to its folder.
                        final FolderNameAdapter adapter = new FolderNameAdapter(context,data.mFolderInfos);
                        folderListView.setAdapter(adapter);

                        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                String targetFolderId = data.mFolderInfos.get(position).mFolderId;
                                // Sends the source folder, the tapped target folder and the
                                // comma-joined ids. The callback parameter shadows the outer list
                                // response, whose folder has already been read above.
                                AlbumRequest.moveToFolder(ownerId, ownerToken, folderId, targetFolderId, selectedIdsText, handler, new RequestCallback<BaseResponseInfo>() {
                                    @Override
                                    public void callback(BaseResponseInfo data) {
                                        if(data != null){
                                            if(data.mCode == 0){
                                                //移动或者复制成功
                                                if(keepOriginal) {
                                                    CloudAlbumInnerLayout.allSelected = true;
                                                    CloudAlbumInnerLayout.selectMode = false;
                                                    onMoveSuccess();
                                                }else{
                                                    CloudAlbumInnerLayout.allSelected = false;
                                                    CloudAlbumInnerLayout.selectMode = true;
                                                    onMoveSuccess();
                                                }
                                            }else if(data.mCode == 205){
                                                onLoginExpired();
                                                onRefresh();
                                            }else{
                                                Toast.makeText(context, "移动失败,请重新操作",Toast.LENGTH_LONG).show();
                                                onRefresh();
                                            }
                                        }else {
                                            Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
                                            onRefresh();
                                        }
                                    }
                                });

                            }
                        });
                    }else if(data.mCode == 205){
                        onLoginExpired();
                        onRefresh();
                    }else{
                        Toast.makeText(getContext(), "数据解析失败,请重新进入云相册", Toast.LENGTH_LONG).show();
                        onRefresh();
                    }
                }else {
                    Toast.makeText(getContext(), "网络请求失败,请检查网络", Toast.LENGTH_LONG).show();
                    onRefresh();
                }
            }
        });
    }

    protected abstract void initContent();

    /**
     * Entry point; a null drawable falls back to the opaque colour 0xfff7afb2. The fields are
     * stored before initView because loadFolderList reads folderId and selectedItems right away.
     */
    public void setData(Drawable drawableCache,String folderId,List<String> selectedItems,boolean keepOriginal) {
        if(drawableCache != null){
            setBackgroundDrawable(drawableCache);
        }else{
            setBackgroundColor(0xfff7afb2);
        }

        this.folderId = folderId;
        this.selectedItems = selectedItems;
        this.keepOriginal = keepOriginal;

        initView();

    }

    /**
     * Called after every failure of either request.
     */
    protected abstract void onRefresh();

    protected abstract void onMoveSuccess();

    protected abstract void onLoginExpired();

    protected abstract void onCancel();

}
