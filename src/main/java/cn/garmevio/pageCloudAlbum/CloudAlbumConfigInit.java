/*
 * Copies this app's generated resource ids into the static fields that CloudAlbumConfig declares,
 * so the cloud album code reads layouts, views, drawables, animations and strings through those
 * fields instead of through this app's R class. A single static method does all the assignments
 * and keeps no other state. Fields ending in Layout take R.layout ids, those ending in Drawable
 * take R.drawable, Anim takes R.anim and String takes R.string. The two shake fields take plain
 * integers, and every other field takes an R.id view id.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum.CloudAlbumConfig;
import cn.garmevio.janeplus.R;

/**
 * Subclassing CloudAlbumConfig lets the method below assign the inherited static fields by their
 * bare names. It adds no fields of its own.
 */
public class CloudAlbumConfigInit extends CloudAlbumConfig {
	/**
	 * Each call writes the same constant values again, so calling it more than once changes
	 * nothing. Fields that are assigned twice, such as btn3TvId and picCountId, end with the later
	 * value, which here is the same R id.
	 */
	public static void initResourceIds() {
		//----------------------------	资源ID		-----------------------------------
		movingLayout = R.layout.cloud_album_moving;
		rootId = R.id.root;
		subRootId = R.id.subRoot;
		titleId = R.id.title;
		btnBackId = R.id.btnBack;
		btn1Id = R.id.btn1;
		btn2Id = R.id.btn2;
		btn2PicId = R.id.btn2Pic;
		movingItemCloudLayout = R.layout.cloud_album_moving_item_cloud;
		btn3Id = R.id.btn3;
		btn3PicId = R.id.btn3Pic;
		btn3TextId = R.id.btn3Text;
		btn3TvId = R.id.btn3tv;
		nullViewId = R.id.nullView;
		progressDialogDrawable = R.drawable.framework_progress_dialog;
		loadingViewId = R.id.loadingView;
		// Ids for the page shown after a move, and for its variants with and without a tips area.
		movedPageLayout = R.layout.cloud_album_moved_page;
		movedPageBtn2Id = R.id.movedPageBtn2;
		movedPageBtn3Id = R.id.movedPageBtn3;
		btnCancelId = R.id.btnCancel;
		tipsLinearId = R.id.tipsLinear;
		movedPageNoTipsLayout = R.layout.cloud_album_moved_page_no_tips;
		splitViewId = R.id.splitView;
		txt1Id = R.id.txt1;
		txt2Id = R.id.txt2;
		btnOkId = R.id.btnOk;
		movedPageTipsLayout = R.layout.cloud_album_moved_page_tips;
		txtContentId = R.id.txtContent;
		moveBtnItemLayout = R.layout.cloud_album_move_btn_item;
		iconWhiteId = R.id.iconWhite;
		iconBlackId = R.id.iconBlack;
		iconSharpId = R.id.iconSharp;
		iconShadowId = R.id.iconShadow;
		dirNameId = R.id.dirName;
		btn3TvId = R.id.btn3tv;
		dirCountId = R.id.dirCount;
		picCountId = R.id.picCount;
		// Ids for the large item row of the moved page and for the folder item used while moving,
		// including the add and create controls.
		movedPageItemBigLayout = R.layout.cloud_album_moved_page_item_big;
		smallPicId = R.id.smallpic;
		movingIconAddDrawable = R.drawable.cloud_album_moving_icon_add;
		movingItemFolderLayout = R.layout.cloud_album_moving_item_folder;
		addIconId = R.id.addIcon;
		srcId = R.id.src;
		src1Id = R.id.src1;
		picCountId = R.id.picCount;
		addTextId = R.id.addText;
		addLayoutId = R.id.addLayout;
		createId = R.id.create;
		picLayoutId = R.id.picLayout;
		loadingIconId = R.id.loadingIcon;
		folderPicId = R.id.folderPic;
		folderNameId = R.id.folderName;
		// Animation resources for zoom and translate transitions, followed by the drawables for
		// the moved-page buttons and the choose marks.
		zoomInAnim = R.anim.cloud_album_zoom_in;
		zoomOutAnim = R.anim.cloud_album_zoom_out;
		translateInAnim = R.anim.cloud_album_translate_in;
		translateOutAnim = R.anim.cloud_album_translate_out;
		movedBtnBgDrawable = R.drawable.cloud_album_moved_btnbg;
		movedBtnBgTwoDrawable = R.drawable.cloud_album_moved_btnbgtwo;
		chooseOneDrawable = R.drawable.cloud_album_choose_one;
		chooseDrawable = R.drawable.cloud_album_choose;
		noFolderId = R.id.noFolder;
		nameTvId = R.id.nameTv;
		nameEdId = R.id.nameEd;
		confirmBtnId = R.id.confirmBtn;
		folderLayoutId = R.id.folderLayout;
		// Unlike the entries around them, these two shake resources are set from integer literals
		// rather than from R fields.
		shakeVerticalLnRes = 2131427356;
		shakeVerticalMRes = 2131427357;
		// Ids for the edit-folder-name page, then the two string resources that hold its title and
		// the prompt for a valid folder name.
		editFolderNamePageLayout = R.layout.cloud_album_edit_folder_name_page;
		renameEtId = R.id.renameEt;
		renameDeleteBtnId = R.id.renameDeleteBtn;
		renameCancelBtnId = R.id.renameCancelBtn;
		renameConfirmBtnId = R.id.renameConfirmBtn;
		txt5Id = R.id.txt5;
		editFolderNameString = R.string.editfoldername;
		writeRightFolderNameString = R.string.plswriterightfrolname;
		// Layouts and ids for the password input page, its keyboard view and the create-folder
		// page with its cancel and confirm buttons.
		inputPwdPageLayout = R.layout.cloud_album_input_pwd_page;
		inputEtId = R.id.inputEt;
		keyboardViewLayout = R.layout.cloud_album_keyboard_view;
		checkNoReceiveId = R.id.checkNorecive;
		createFolderPageLayout = R.layout.cloud_album_creat_folder_page;
		cancelBtnId = R.id.cancelBtn;
		ensureBtnId = R.id.ensureBtn;
		ensurePicDrawable = R.drawable.cloud_album_ensuretupian;
		folderCreateItemLayout = R.layout.cloud_album_folder_creat_item;
		folderItemPicId = R.id.folderpic;
		tvId = R.id.tv;
		// Ids for the choose-folder dialog and its paged content, then the jump-to-page layout and
		// its numbered content blocks.
		chooseFolderDialogLayout = R.layout.cloud_album_choose_folder_dialog;
		cloudPagersId = R.id.cloudPagers;
		jumpBackLayoutId = R.id.junpend_back_lly;
		loadingViewTipsId = R.id.loadingViewTips;
		leftPageId = R.id.leftPage;
		middlePageId = R.id.middlePage;
		rightPageId = R.id.rightPage;
		jumpMoreBtnId = R.id.juempMoreBtn;
		foffId = R.id.foff;
		jumpToPageLayout = R.layout.cloud_album_jump_to_page_layout;
		ln1Id = R.id.ln1;
		ln2Id = R.id.ln2;
		ln3Id = R.id.ln3;
		ln4Id = R.id.ln4;
		ln5Id = R.id.ln5;
		content1001Id = R.id.content10_01;
		content1002Id = R.id.content10_02;
		content1003Id = R.id.content10_03;
		content1004Id = R.id.content10_04;
		con58001Id = R.id.con580_01;
		con58004Id = R.id.con580_04;
		con50001Id = R.id.con500_01;
		con50004Id = R.id.con500_04;
		// Ids for the default album screens, with and without the plus variant, and for the
		// add-folder layout, ending with the new-album drawable.
		defaultHasFolderLayout = R.layout.cloud_album_default_hasfolder;
		signInId = R.id.signIn;
		userNameTvId = R.id.userNameTv;
		moveEnterId = R.id.moveEnter;
		addNewAlbumId = R.id.addNewAlbum;
		editAlbumId = R.id.editAlbum;
		leftBtnBackLayout = R.layout.cloud_album_left_btn_back;
		defaultHasFolderPlusLayout = R.layout.cloud_album_default_hasfolder_plus;
		rightBtnId = R.id.rightBtn;
		middleTvId = R.id.middleTv;
		tipsTvId = R.id.tipsTv;
		textGrayId = R.id.textGray;
		folderTipsId = R.id.folder_tips;
		addNewAlbumTextId = R.id.addNewAlbumText;
		addFolderLayout = R.layout.cloud_album_add_folder_layout;
		leftId = R.id.left;
		rightId = R.id.right;
		rightTipsId = R.id.right_tips;
		newAlbumDrawable = R.drawable.cloud_album_xinjianxiangce;
	}

}
