/*
 * Holds the string keys used to look up integer ids in the Map<String, Integer> tables handed to
 * the album pages. CloudAlbumCreateFolderLayout, for one, calls resIdMap.get(config.createLayout)
 * and passes the result to inflate and findViewById. Each field is a public, non-final instance
 * String, so a page gets whatever value its config object holds at the moment of lookup. Later
 * groups repeat earlier values under other field names, so several fields can pick out one map
 * entry. A key missing from the map makes get return null, and unboxing that null into an int
 * parameter throws NullPointerException.
 */
package cn.garmevio.cloudAlbum1;

import java.util.Map;

/**
 * No constructor or method assigns these fields, so every new instance starts with the values
 * written here. Pages that share one instance all see a reassignment made through it, while
 * separate instances stay independent of each other.
 */
public class CloudAlbumConfig1 {
    /**
     * Keys for the main page layout and its views. The create page also resolves leftBtn, rightBtn
     * and rightSaveBtn from this group, for its cancel button, a hidden extra button and its clear
     * button. Changing one of these values therefore affects both pages.
     */
    public String cloudAlbumMainPage = "cloudalbum_main_page";
    public String mainTitle = "main_title";
    public String leftBtn = "left_btn";
    public String rightBtn = "right_btn";
    public String rightSaveBtn = "right_savebtn";
    public String createNewAlbumTip = "cloudablum_create_new_album_tip";
    public String createNewAlbumBtn = "create_new_album_btn";
    public String cloudAlbumGridView = "cloud_album_gridview";
    public String renameBubble = "cloudalbum_rename_bubble";
    public String renameBtn = "rename_btn";
    public String mainUploadBtn = "main_upload_btn";
    public String rightEditBtn = "right_editbtn";
    public String leftSelectAllBtn = "left_allselectbtn";
    public String renameDialogLayout = "cloudalbum_rename_dialog_layout";
    public String renameDialogTxtTitle = "cloudalbum_rename_dialog_txt_title";
    public String renameEditLayout = "rename_edit_layout";
    public String leftTextBtn = "left_text_btn";
    public String leftText = "left_text";
    public String renameEdit = "rename_edit";

    /**
     * Keys for the text buttons, the clear-text control and the dialog parts. The values of dialog
     * and dialogText come back further down as dialogStyle, dialogIcon, themeName, dialogTextId
     * and loadingTextId.
     */
    public String rightTextBtn = "right_text_btn";
    public String rightText = "right_text";
    public String dialogCleanTextBtn = "dialog_cleantextbtn";
    public String dialog = "dialog";
    public String dialogLeftLayout = "dialog_left_layout";
    public String dialogRightLayout = "dialog_right_layout";
    public String dialogText = "dialog_text";
    public String moveSuccessDialog = "cloudalbum_movesuccess_dialog";
    public String createAddAlbum = "cloudalbum_create_add_album";
    public String mainBar = "main_bar";
    public String cancelBarBtn = "cancel_bar_btn";
    public String transportsStateBarText = "transports_state_bar_text";
    public String itemLayout = "cloudalbum_item_layout";
    public String albumImage = "album_image";
    public String albumPicsNum = "album_pics_num";
    public String albumFolderName = "album_foldername";
    public String shadow = "cloudalbum_shadow";
    public String emptyImg = "cloudalbum_emptyimg";

    /**
     * Keys read by CloudAlbumCreateFolderLayout.initViews: createLayout is inflated, and the
     * others are found inside it. For each key the map must hold an entry, and the id it gives
     * must exist in that inflated layout. Otherwise findViewById returns null and the first method
     * call on the view throws.
     */
    public String createNewAlbumEdit = "cloudalbum_create_new_album_edit";
    public String createLayout = "create_layout";
    public String rightCreateBtn = "right_createbtn";
    public String centerTitleTxt = "center_tiltle_txt";
    public String albumName = "album_name";
    public String createTitle = "create_title";
    public String cleanTextBtn = "cleantextbtn";
    public String createList = "create_list";
    public String createNewAlbumItem = "cloudalbum_create_new_album_item";
    public String chooseFolderName = "choosefoldername";

    /**
     * Keys for the settings page. The avatarViewId field further down carries the same value as
     * settingPeopleIcon.
     */
    public String settingLayout = "cloudalbum_setting_layout";
    public String settingContentLayout = "setting_layout";
    public String settingTitle = "setting_title";
    public String transportList = "transportlist";
    public String toggleBtn = "toggle_btn";
    public String volumeProgressBar = "volume_progress_bar";
    public String usedVolumeText = "text_usedvolume";
    public String maxVolumeText = "text_maxvolume";
    public String settingPeopleName = "setting_peoplename";
    public String settingPeopleIcon = "setting_peopleicon";

    public String loginUserDefaultPic = "login_user_default_pic";

    /**
     * Keys for the pager layout and its parts. innerPageLayout, innerContentLayout and innerTopBar
     * further down reuse the values of pagerLayout, viewPagerBody and viewPager, so each pair
     * resolves to the same id.
     */
    public String pagerLayout = "cloudalbum_pager_layout";
    public String viewPager = "viewpager";
    public String viewPagerBody = "viewpager_body";
    public String pagerMoveText = "pager_move_text";
    public String viewPagerTitle = "viewpager_title";
    public String viewPagerBottom = "viewpager_bottom";
    public String pagerItem = "cloudalbum_pager_item";
    public String photo = "photo";
    public String bigEmpty = "cloudalbum_big_empty";

    /**
     * Keys for the inner album page, its bars and its bottom buttons. Many of them reappear in the
     * alias block below: innerBar is selectionBar, photoList is listView and popupAnchorId, and
     * innerLayoutBlank is emptyLayout.
     */
    public String innerLayout = "cloudalbum_inner_layout";
    public String innerTopTitle = "innner_top_title";
    public String innerCenterLayout = "inner_centerlayout";
    public String refreshLayout = "refresh_layout";
    public String rightMoreBtn = "right_more_btn";
    public String innerBar = "inner_bar";
    public String pagerDownloadBtn = "pager_download_btn";
    public String innerBottomUpload = "inner_bottom_upload";
    public String pagerDeleteBtn = "pager_delete_btn";
    public String pagerMoveBtn = "pager_move_btn";
    public String innerBottomEdit = "inner_bottom_edit";
    public String rightMoreSelect = "right_moreselect";
    public String rightCancelBtn = "right_cancelbtn";
    public String innerLayoutBlank = "inner_layout_blank";
    public String photoList = "photolist";
    public String uploadCommitBtn = "upload_commit_btn";

    /**
     * Background and animation names. Each button background comes as a plain name and a hover
     * name, and the four top and bottom animations are reused by many alias fields further down.
     */
    public String deletePhoto = "cloudalbum_deletephoto";
    public String downloadBtn = "cloudalbum_downloadbtn";
    public String deletePhotoHover = "cloudalbum_deletephoto_hover";
    public String downloadBtnHover = "cloudalbum_downloadbtn_hover";
    public String topDownAnim = "cloudalbum_top_dowm";
    public String topUpAnim = "cloudalbum_top_up";
    public String bottomUpAnim = "cloudalbum_bottom_up";
    public String bottomDownAnim = "cloudalbum_bottom_dowm";
    public String inRightLeftAnim = "cloudalbum_in_rightleft";
    public String outLeftRightAnim = "cloudalbum_out_leftright";


    /**
     * Each sort tab has button, icon, text and line keys, plus a normal and a pressed icon name.
     * The leftTab* and rightTab* fields below hold exactly these values, in the same order.
     */
    public String viewShotTimeBtn = "view_shot_time_btn";
    public String viewShotTimeIcon = "view_shot_time_icon";
    public String viewShotTimeTx = "view_shot_time_tx";
    public String viewShotTimeLine = "view_shot_time_line";
    public String shotTimeIcNormal = "cloudalbum_shot_time_ic_normal";
    public String shotTimeIcPressed = "cloudalbum_shot_time_ic_pressed";
    public String viewUploadTimeBtn = "view_upload_time_btn";
    public String viewUploadTimeIcon = "view_upload_time_icon";
    public String viewUploadTimeTx = "view_upload_time_tx";
    public String viewUploadTimeLine = "view_upload_time_line";
    public String uploadTimeNormal = "cloudalbum_upload_time_normal";
    public String uploadTimePressed = "cloudalbum_upload_time_pressed";
    public String reverseAnim = "cloudalbum_reverse_anim";
    public String rotatingAnim = "cloudalbum_rotating";
    public String refreshingIcon = "refreshing_icon";
    public String loadStateTv = "loadstate_tv";
    public String loadingIcon = "loading_icon";

    /**
     * Keys for the pop-up window with rename, message, delete and cancel buttons, plus the style
     * name it uses.
     */
    public String moreWindowLayout = "cloudalbum_more_window_layout";
    public String windowRenameBtn = "window_rename_btn";
    public String windowMsgBtn = "window_msg_btn";
    public String windowDeleteBtn = "window_delete_btn";
    public String windowCancelBtn = "window_cancel_btn";
    public String myStyle = "mystyle";

    /**
     * Keys for the page that moves photos to another folder, and for its list items. moveLayout,
     * moveTopBar and folderList further down repeat moveToFolder, movePageTitle and albumFolders.
     */
    public String moveToFolder = "cloudalbum_movetofolder";
    public String movePageTitle = "movepage_title";
    public String albumFolders = "album_folders";
    public String itemCreateBtn = "item_create_btn";
    public String moveAlbumImage = "move_album_image";
    public String moveFolder = "move_folder";
    public String moveFolderItem = "cloudalbum_movefolder_item";
    public String folderName = "folder_name";
    public String innerLayoutItem = "cloudalbum_inner_layout_item";
    public String photoDate = "photo_date";
    public String photoGrid = "phtot_grid";
    public String innerLayoutGridItem = "cloudalbum_innner_layout_item_griditem";
    public String itemGridImage = "item_gridImage";
    public String selectImage = "select_image";

    /**
     * Keys for the transfer list page, its group and child rows, and the status icons. uploadImg,
     * downloadImg, failedImg and noWifi are reused as uploadIcon, downloadIcon, failIcon and
     * pauseIcon near the end.
     */
    public String transportListPage = "cloudalbum_transportlist_page";
    public String transportTitle = "transport_title";
    public String transportModel = "transport_model";
    public String transportListUploadBtn = "transportlist_upload_btn";
    public String transportViewPager = "transport_viewpager";
    public String transportListPageItem = "cloudalbum_transportlist_page_item";
    public String transportExpandList = "transportlist_expendlist";
    public String transportListDownloadBtn = "transportlist_download_btn";
    public String transportListRightLine = "transportlist_right_line";
    public String transportListLeftLine = "transportlist_left_line";
    public String transportListGroupItem = "cloudalbum_transportlist_groupitem";
    public String transportListUploadImgGroup = "transportlist_upload_img_group";
    public String transportListUploadSizeGroup = "transportlist_upload_size_group";
    public String transportListItem = "cloudalbum_transportlist_item";
    public String noWifi = "cloudalbum_no_wifi";
    public String uploadImg = "cloudalbum_upload_img";
    public String failedImg = "cloudalbum_failed_img";
    public String downloadImg = "cloudalbum_download_img";
    public String transportDeleteLayout = "act_transport_delete_layout";
    public String transportDeleteBtn = "view_transport_delete_btn";
    public String transportDeleteText = "view_transport_delete_text";
    public String deletePhotoBtnIcPressed = "cloud_album_deletephoto_btn_ic_pressed";
    public String deletePhotoBtnIcNormal = "cloud_album_deletephoto_btn_ic_normal";

    /**
     * Keys for the views inside one transfer row, and the normal and pressed names of its selector
     * icon.
     */
    public String transportListItemProgress = "transportlist_item_progress";
    public String transportListItemThumb = "transportlist_item_thumb";
    public String transportListItemImageName = "transportlist_item_imagename";
    public String transportListItemFolderName = "transportlist_item_foldername";
    public String transportListItemFileSize = "transportlist_item_filesize";
    public String transportSelector = "transport_selector";
    public String transportSelectIcNormal = "cloudalbum_transport_select_ic_normal";
    public String transportSelectIcPressed = "cloudalbum_transport_select_ic_pressed";

    /**
     * Keys for the category chooser page and for one row of its list.
     */
    public String classifiedLayout = "cloudalbum_classified_layout";
    public String classifiedTitle = "classified_title";
    public String classifiedListView = "classified_listview";
    public String classifiedLayoutItem = "cloudalbum_classified_layout_item";
    public String classifiedIcon = "classified_icon";
    public String classifiedText= "classified_text";
    public String classifiedSelect = "classified_select";
    public String classifiedBody = "classified_body";

    /**
     * One icon name per category shown on the category page, plus one for the remaining case.
     */
    public String travelIcon = "cloudalbum_classified_travel_icon";
    public String deliciousFoodIcon = "cloudalbum_classified_deliciousfood_icon";
    public String parentingIcon = "cloudalbum_classified_parenting_icon";
    public String personIcon = "cloudalbum_classified_person_icon";
    public String petIcon = "cloudalbum_classified_pet_icon";
    public String shopIcon = "cloudalbum_classified_shop_icon";
    public String otherIcon = "cloudalbum_classified_other_icon";

    /**
     * Keys filled in for the names that CloudAlbumConfigInit1 puts and the pages look up. A value
     * equal to another field's value names the same map entry.
     */
    public String galleryCreateTitle = "album_name";
    /**
     * Same value as moveSuccessDialog; dialogLayout and loadingDialogLayout below hold it too, so
     * all four select one map entry.
     */
    public String m_moveSuccessDialogPlaceholder = "cloudalbum_movesuccess_dialog";
    /**
     * The values from here to rightDeleteBtn appear in no earlier field. Wherever they are looked
     * up, they need map entries of their own rather than sharing one with a field above.
     */
    public String createNewAlbumBtnLayout = "cloudalbum_big_pager_layout";
    public String pagerItemTitle = "big_pager_title";
    public String pagerItemTip = "big_pager";
    public String pagerItemSubtitle = "big_pager_body";
    public String pagerItemButton = "big_pager_bottom";
    public String bigEmptyImg = "cloudalbum_big_empty_img";
    public String rightConfirmBtn = "right_confirmbtn";
    public String rightDeleteBtn = "right_deletebtn";

    /**
     * Main page aliases, each equal to a field in the first group. For example, mainLayout equals
     * cloudAlbumMainPage, cancelButton equals leftBtn, moreButton equals createNewAlbumBtn, and
     * bottomBar equals mainUploadBtn.
     */
    public String mainLayout = "cloudalbum_main_page";
    public String mainTopBar = "main_title";
    public String cancelButton = "left_btn";
    public String confirmButton = "right_btn";
    public String moreButton = "create_new_album_btn";
    public String overlayLayout = "main_bar";
    public String overlayActionButton = "cancel_bar_btn";
    public String overlayText = "transports_state_bar_text";
    public String folderGrid = "cloud_album_gridview";
    public String hintLayout = "cloudalbum_rename_bubble";
    public String bottomBar = "main_upload_btn";
    public String newFolderCover = "cloudalbum_create_add_album";
    public String defaultImage = "cloudalbum_emptyimg";
    public String animOverlayIn = "cloudalbum_top_dowm";
    public String animOverlayOut = "cloudalbum_top_up";

    /**
     * Inner page aliases. Besides pager and inner keys, they reach into other groups: titleText
     * equals centerTitleTxt from the create page, and selectionTitleText equals
     * transportsStateBarText from the main page.
     */
    public String innerPageLayout = "cloudalbum_pager_layout";
    public String innerContentLayout = "viewpager_body";
    public String innerTopBar = "viewpager";
    /**
     * backButton, cancelButton and leftBtn hold the same value, so all three resolve to one id,
     * and editButton and confirmButton both equal rightBtn.
     */
    public String backButton = "left_btn";
    public String hiddenButton = "right_more_btn";
    public String titleText = "center_tiltle_txt";
    public String doneButton = "right_cancelbtn";
    public String editButton = "right_btn";
    public String leftTab = "view_shot_time_btn";
    public String leftTabIcon = "view_shot_time_icon";
    public String leftTabText = "view_shot_time_tx";
    public String leftTabIndicator = "view_shot_time_line";
    public String rightTab = "view_upload_time_btn";
    public String rightTabIcon = "view_upload_time_icon";
    public String rightTabText = "view_upload_time_tx";
    public String rightTabIndicator = "view_upload_time_line";
    public String leftTabNormalIcon = "cloudalbum_shot_time_ic_normal";
    public String leftTabSelectedIcon = "cloudalbum_shot_time_ic_pressed";
    public String rightTabNormalIcon = "cloudalbum_upload_time_normal";
    public String rightTabSelectedIcon = "cloudalbum_upload_time_pressed";
    public String listView = "photolist";
    public String selectionBar = "inner_bar";
    public String selectionTitleText = "transports_state_bar_text";
    public String bottomCancelButton = "cancel_bar_btn";
    public String actionBar = "inner_bottom_edit";
    public String actionBarTitleText = "cloudalbum_pager_item";
    public String downloadButton = "pager_download_btn";
    public String moveButton = "pager_move_btn";
    public String copyButton = "pager_delete_btn";
    public String toolbarLayout = "inner_bottom_upload";
    public String footerLayout = "upload_commit_btn";
    public String emptyLayout = "inner_layout_blank";
    /**
     * Every animation alias in this run holds one of four names. For example, topBarInAnim,
     * animShow, animOverlayIn and topBarShowAnim all equal topDownAnim, while actionBarOutAnim,
     * footerOutAnim and animSelectBarOut all equal bottomDownAnim.
     */
    public String topBarInAnim = "cloudalbum_top_dowm";
    public String topBarOutAnim = "cloudalbum_top_up";
    public String actionBarInAnim = "cloudalbum_bottom_up";
    public String actionBarOutAnim = "cloudalbum_bottom_dowm";
    public String footerInAnim = "cloudalbum_bottom_up";
    public String footerOutAnim = "cloudalbum_bottom_dowm";
    public String animEnter = "cloudalbum_in_rightleft";
    public String animExit = "cloudalbum_out_leftright";
    public String animShow = "cloudalbum_top_dowm";
    public String animHide = "cloudalbum_top_up";
    public String animSelectBarIn = "cloudalbum_bottom_up";
    public String animSelectBarOut = "cloudalbum_bottom_dowm";
    /**
     * Each enabled background takes the plain name and each disabled background takes the matching
     * hover name. For example, primaryActionEnabledBg equals downloadBtn and
     * primaryActionDisabledBg equals downloadBtnHover.
     */
    public String primaryActionEnabledBg = "cloudalbum_downloadbtn";
    public String primaryActionDisabledBg = "cloudalbum_downloadbtn_hover";
    public String secondaryActionEnabledBg = "cloudalbum_deletephoto";
    public String secondaryActionDisabledBg = "cloudalbum_deletephoto_hover";
    public String popupAnchorId = "photolist";
    /**
     * dialogStyle, dialogIcon and themeName all hold the dialog field's value, so each of them
     * looks up the same entry.
     */
    public String dialogStyle = "dialog";
    public String dialogIcon = "dialog";
    public String themeName = "dialog";
    public String dialogLayout = "cloudalbum_movesuccess_dialog";
    public String dialogTextId = "dialog_text";

    /**
     * Move page aliases; animPageIn equals inRightLeftAnim, as do animEnter, pageEnterAnim and
     * enterAnim.
     */
    public String moveLayout = "cloudalbum_movetofolder";
    public String moveTopBar = "movepage_title";
    public String folderList = "album_folders";
    public String animPageIn = "cloudalbum_in_rightleft";

    /**
     * Top and bottom bar animations and two button backgrounds, all copies of names defined above.
     * closeButtonBackground takes deletePhoto and shareButtonBackground takes downloadBtn.
     */
    public String pageEnterAnim = "cloudalbum_in_rightleft";
    public String topBarShowAnim = "cloudalbum_top_dowm";
    public String topBarHideAnim = "cloudalbum_top_up";
    public String bottomBarShowAnim = "cloudalbum_bottom_up";
    public String bottomBarHideAnim = "cloudalbum_bottom_dowm";
    public String closeButtonBackground = "cloudalbum_deletephoto";
    public String shareButtonBackground = "cloudalbum_downloadbtn";
    public String loadingDialogLayout = "cloudalbum_movesuccess_dialog";
    public String loadingTextId = "dialog_text";

    public String avatarViewId = "setting_peopleicon";

    /**
     * Transfer status icons reuse the transfer list names. actionEnabledIcon holds the pressed
     * delete icon name and actionDisabledIcon holds the normal one.
     */
    public String enterAnim = "cloudalbum_in_rightleft";
    public String uploadIcon = "cloudalbum_upload_img";
    public String downloadIcon = "cloudalbum_download_img";
    public String failIcon = "cloudalbum_failed_img";
    public String pauseIcon = "cloudalbum_no_wifi";
    public String actionEnabledIcon = "cloud_album_deletephoto_btn_ic_pressed";
    public String actionDisabledIcon = "cloud_album_deletephoto_btn_ic_normal";

    public Map<String, Integer> getPrimaryResIds() {
        return null;
    }

    public Map<String, Integer> getGalleryResIds() {
        return null;
    }

    public Map<String, Integer> getPhotoResIds() {
        return null;
    }

    public Map<String, Integer> getFolderResIds() {
        return null;
    }

    public Map<String, Integer> getCreateResIds() {
        return null;
    }

    public Map<String, Integer> getShareResIds() {
        return null;
    }

    public Map<String, Integer> getUploadResIds() {
        return null;
    }

    public Map<String, Integer> getCameraResIds() {
        return null;
    }
}
