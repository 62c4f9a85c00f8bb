/*
 * Builds eight lookup tables that map the String key fields inherited from CloudAlbumConfig1 to
 * fixed integer identifiers, one table per group of screens, and hands each table out through an
 * overridden getter. The constructor fills every table once through populateMaps, so all getters
 * can be called straight after construction and see the same map instances. Many entries recur
 * across tables with identical values: the six animation keys and leftBtn/rightBtn sit in all
 * eight, and the rename-dialog block sits in every table except the upload one. Changing one of
 * those shared identifiers means editing each table it appears in, since nothing links the copies.
 */
package cn.garmevio.pageCloudAlbum;

import cn.garmevio.cloudAlbum1.CloudAlbumConfig1;

import java.util.HashMap;
import java.util.Map;

/**
 * 云相册的配置初始化类
 */

public class CloudAlbumConfigInit1 extends CloudAlbumConfig1 {
    /**
     * Keys are the inherited String fields, not literal strings, so a lookup must pass the same
     * field value used here. Each of the eight maps is private and reaches callers only through
     * its getter, which returns the field itself rather than a copy.
     */
    private Map<String, Integer> primaryResIds = new HashMap<>();
    /**
     * Largest table: besides the pager page it carries the keys for the inner list row, the grid
     * cell, the more-options window and the rename dialog, all in one map.
     */
    private Map<String, Integer> folderResIds = new HashMap<>();
    /**
     * Holds the createNewAlbumBtnLayout and pagerItem keys plus dialog and move-success entries;
     * the createLayout keys live in galleryResIds instead.
     */
    private Map<String, Integer> createResIds = new HashMap<>();
    /**
     * Holds the createLayout page keys: edit field, titles, save and create buttons, the folder
     * list and its item layout.
     */
    private Map<String, Integer> galleryResIds = new HashMap<>();
    /**
     * Holds the settingLayout page keys, such as the volume bar, the usage texts and the login
     * user picture.
     */
    private Map<String, Integer> photoResIds = new HashMap<>();
    /**
     * Holds the moveToFolder page keys and its folder item layout.
     */
    private Map<String, Integer> shareResIds = new HashMap<>();
    /**
     * Holds the transport list page keys; it is the only table without the rename-dialog block.
     */
    private Map<String, Integer> uploadResIds = new HashMap<>();
    /**
     * Holds the classifiedLayout page keys and the seven category icons.
     */
    private Map<String, Integer> cameraResIds = new HashMap<>();

    /**
     * Filling happens here, so a freshly built instance already answers every lookup without any
     * further setup call.
     */
    public CloudAlbumConfigInit1() {
        populateMaps();
    }

    /**
     * Only puts, never clears: running it a second time rewrites the same values and leaves each
     * map's size unchanged. Keys are compared with String.equals, so if two inherited key fields
     * held equal strings, the later put in a block would silently replace the earlier value in
     * that map.
     */
    private void populateMaps() {
        // Main album page: its layout, title bar buttons, new-album tip and button, the album
        // grid, the rename bubble, the transport status bar and upload button, then the grid item
        // layout with its image, count, name and shadow views.
        primaryResIds.put(cloudAlbumMainPage, 2130903080);
        primaryResIds.put(mainTitle, 2131427507);
        primaryResIds.put(leftBtn, 2131427554);
        primaryResIds.put(rightBtn, 2131427562);
        primaryResIds.put(createNewAlbumTip, 2131427475);
        primaryResIds.put(createNewAlbumBtn, 2131427478);
        primaryResIds.put(cloudAlbumGridView, 2131427509);
        primaryResIds.put(renameBubble, 2131427510);
        primaryResIds.put(renameBtn, 2131427532);
        primaryResIds.put(createAddAlbum, 2130838000);
        primaryResIds.put(mainBar, 2131427508);
        primaryResIds.put(cancelBarBtn, 2131427585);
        primaryResIds.put(transportsStateBarText, 2131427584);
        primaryResIds.put(mainUploadBtn, 2131427511);
        primaryResIds.put(itemLayout, 2130903078);
        primaryResIds.put(albumImage, 2131427500);
        primaryResIds.put(albumPicsNum, 2131427502);
        primaryResIds.put(albumFolderName, 2131427503);
        primaryResIds.put(shadow, 2131427501);
        // emptyImg maps to the same value here as in the folder, share and camera tables.
        primaryResIds.put(emptyImg, 2130838025);
        // The six animation entries below repeat with identical values in every table, so any
        // screen can fetch its enter and exit animations under the same keys.
        // CloudAlbumCreateFolderPage passes the value under inRightLeftAnim to
        // AnimationUtils.loadAnimation, so an entry read that way must be a valid animation
        // resource.
        primaryResIds.put(topDownAnim, 2130968599);
        primaryResIds.put(topUpAnim, 2130968600);
        primaryResIds.put(bottomUpAnim, 2130968590);
        primaryResIds.put(bottomDownAnim, 2130968589);
        primaryResIds.put(inRightLeftAnim, 2130968594);
        primaryResIds.put(outLeftRightAnim, 2130968595);
        // Rename-dialog block: the same twelve keys with the same values appear in seven tables,
        // all but uploadResIds, and the folder, create and share tables add dialogText.
        // CloudAlbumCreateFolderPage builds MyDialog from the value under the dialog key, so a
        // table used for that dialog needs this entry.
        primaryResIds.put(renameDialogLayout, 2130903089);
        primaryResIds.put(renameDialogTxtTitle, 2131427533);
        primaryResIds.put(renameEditLayout, 2131427534);
        primaryResIds.put(leftTextBtn, 2131427538);
        primaryResIds.put(renameEdit, 2131427535);
        primaryResIds.put(rightTextBtn, 2131427541);
        primaryResIds.put(dialogCleanTextBtn, 2131427536);
        primaryResIds.put(dialog, 2131231108);
        primaryResIds.put(rightText, 2131427542);
        primaryResIds.put(leftText, 2131427539);
        primaryResIds.put(dialogLeftLayout, 2131427537);
        primaryResIds.put(dialogRightLayout, 2131427540);

        // Order inside a block has no effect on lookups; entries are grouped by page only for
        // reading. leftBtn, rightBtn and centerTitleTxt repeat the values used in the other
        // tables.
        galleryResIds.put(createLayout, 2130903070);
        galleryResIds.put(createNewAlbumEdit, 2131427468);
        galleryResIds.put(createTitle, 2131427469);
        galleryResIds.put(rightCreateBtn, 2131427566);
        galleryResIds.put(galleryCreateTitle, 2131427471);
        galleryResIds.put(rightSaveBtn, 2131427470);
        galleryResIds.put(rightBtn, 2131427562);
        galleryResIds.put(leftBtn, 2131427554);
        galleryResIds.put(centerTitleTxt, 2131427556);
        galleryResIds.put(createList, 2131427472);
        galleryResIds.put(createNewAlbumItem, 2130903071);
        galleryResIds.put(chooseFolderName, 2131427474);
        galleryResIds.put(renameDialogLayout, 2130903089);
        galleryResIds.put(renameDialogTxtTitle, 2131427533);
        galleryResIds.put(renameEditLayout, 2131427534);
        galleryResIds.put(leftTextBtn, 2131427538);
        galleryResIds.put(renameEdit, 2131427535);
        galleryResIds.put(rightTextBtn, 2131427541);
        galleryResIds.put(dialogCleanTextBtn, 2131427536);
        galleryResIds.put(dialog, 2131231108);
        galleryResIds.put(dialogLeftLayout, 2131427537);
        galleryResIds.put(dialogRightLayout, 2131427540);
        galleryResIds.put(rightText, 2131427542);
        galleryResIds.put(leftText, 2131427539);
        galleryResIds.put(topDownAnim, 2130968599);
        galleryResIds.put(topUpAnim, 2130968600);
        galleryResIds.put(bottomUpAnim, 2130968590);
        galleryResIds.put(bottomDownAnim, 2130968589);
        galleryResIds.put(inRightLeftAnim, 2130968594);
        galleryResIds.put(outLeftRightAnim, 2130968595);

        // Setting page: content layout and title, the shared title-bar keys, the transport list
        // entry and toggle, then the volume bar with used and max texts and the user's name, icon
        // and default picture.
        photoResIds.put(settingLayout, 2130903090);
        photoResIds.put(settingContentLayout, 2131427543);
        photoResIds.put(settingTitle, 2131427544);
        photoResIds.put(centerTitleTxt, 2131427556);
        photoResIds.put(rightBtn, 2131427562);
        photoResIds.put(leftBtn, 2131427554);
        photoResIds.put(transportList, 2131427550);
        photoResIds.put(toggleBtn, 2131427552);
        photoResIds.put(volumeProgressBar, 2131427547);
        photoResIds.put(usedVolumeText, 2131427548);
        photoResIds.put(maxVolumeText, 2131427549);
        photoResIds.put(settingPeopleName, 2131427546);
        photoResIds.put(settingPeopleIcon, 2131427545);
        photoResIds.put(loginUserDefaultPic, 2130838243);
        photoResIds.put(renameDialogLayout, 2130903089);
        photoResIds.put(renameDialogTxtTitle, 2131427533);
        photoResIds.put(renameEditLayout, 2131427534);
        photoResIds.put(leftTextBtn, 2131427538);
        photoResIds.put(renameEdit, 2131427535);
        photoResIds.put(rightTextBtn, 2131427541);
        photoResIds.put(dialogCleanTextBtn, 2131427536);
        photoResIds.put(dialog, 2131231108);
        photoResIds.put(rightText, 2131427542);
        photoResIds.put(leftText, 2131427539);
        photoResIds.put(dialogLeftLayout, 2131427537);
        photoResIds.put(dialogRightLayout, 2131427540);
        // m_moveSuccessDialogPlaceholder carries one value in the photo, folder, create and share
        // tables.
        photoResIds.put(m_moveSuccessDialogPlaceholder, 2130903083);
        photoResIds.put(topDownAnim, 2130968599);
        photoResIds.put(topUpAnim, 2130968600);
        photoResIds.put(bottomUpAnim, 2130968590);
        photoResIds.put(bottomDownAnim, 2130968589);
        photoResIds.put(inRightLeftAnim, 2130968594);
        photoResIds.put(outLeftRightAnim, 2130968595);

        // Pager page: view pager and body, refresh layout, status bar, bottom edit and upload
        // controls, then the loading and refresh indicators.
        folderResIds.put(pagerLayout, 2130903076);
        folderResIds.put(viewPager, 2131427488);
        folderResIds.put(viewPagerBody, 2131427487);
        folderResIds.put(rightBtn, 2131427562);
        folderResIds.put(leftBtn, 2131427554);
        folderResIds.put(refreshLayout, 2131427492);
        folderResIds.put(centerTitleTxt, 2131427556);
        folderResIds.put(rightMoreBtn, 2131427563);
        folderResIds.put(innerBar, 2131427491);
        folderResIds.put(transportsStateBarText, 2131427584);
        folderResIds.put(cancelBarBtn, 2131427585);
        folderResIds.put(innerBottomEdit, 2131427495);
        folderResIds.put(pagerDownloadBtn, 2131427480);
        folderResIds.put(pagerMoveBtn, 2131427481);
        folderResIds.put(pagerDeleteBtn, 2131427479);
        folderResIds.put(innerBottomUpload, 2131427494);
        folderResIds.put(rightCancelBtn, 2131427565);
        folderResIds.put(innerLayoutBlank, 2131427483);
        folderResIds.put(photoList, 2131427493);
        folderResIds.put(uploadCommitBtn, 2131427586);
        folderResIds.put(reverseAnim, 2130968597);
        folderResIds.put(rotatingAnim, 2130968598);
        folderResIds.put(refreshingIcon, 2131427530);
        folderResIds.put(loadStateTv, 2131427506);
        folderResIds.put(loadingIcon, 2131427505);
        folderResIds.put(emptyImg, 2130838025);
        folderResIds.put(pagerItem, 2131427482);
        // Normal and hover entries come in pairs (downloadBtn with downloadBtnHover, deletePhoto
        // with deletePhotoHover), as do the shot-time and upload-time normal and pressed icons
        // below; editing only one half of a pair leaves the two states out of step.
        folderResIds.put(downloadBtn, 2130838022);
        folderResIds.put(deletePhoto, 2130838010);
        folderResIds.put(downloadBtnHover, 2130838023);
        folderResIds.put(deletePhotoHover, 2130838013);
        folderResIds.put(viewShotTimeBtn, 2131427454);
        folderResIds.put(viewShotTimeIcon, 2131427455);
        folderResIds.put(viewShotTimeTx, 2131427456);
        folderResIds.put(viewShotTimeLine, 2131427457);
        folderResIds.put(shotTimeIcNormal, 2130838061);
        folderResIds.put(shotTimeIcPressed, 2130838062);
        folderResIds.put(viewUploadTimeBtn, 2131427458);
        folderResIds.put(viewUploadTimeIcon, 2131427459);
        folderResIds.put(viewUploadTimeTx, 2131427460);
        folderResIds.put(viewUploadTimeLine, 2131427461);
        folderResIds.put(uploadTimeNormal, 2130838074);
        folderResIds.put(uploadTimePressed, 2130838075);
        folderResIds.put(topDownAnim, 2130968599);
        folderResIds.put(topUpAnim, 2130968600);
        folderResIds.put(bottomUpAnim, 2130968590);
        folderResIds.put(bottomDownAnim, 2130968589);
        folderResIds.put(inRightLeftAnim, 2130968594);
        folderResIds.put(outLeftRightAnim, 2130968595);

        // Row layout of the inner list: its date text and photo grid.
        folderResIds.put(innerLayoutItem, 2130903075);
        folderResIds.put(photoDate, 2131427485);
        folderResIds.put(photoGrid, 2131427486);

        // Grid cell layout: the image and its selection marker.
        folderResIds.put(innerLayoutGridItem, 2130903077);
        folderResIds.put(itemGridImage, 2131427496);
        folderResIds.put(selectImage, 2131427497);

        // More-options window: rename, message, delete and cancel buttons, plus the myStyle entry.
        folderResIds.put(moreWindowLayout, 2130903081);
        folderResIds.put(windowRenameBtn, 2131427513);
        folderResIds.put(windowMsgBtn, 2131427514);
        folderResIds.put(windowDeleteBtn, 2131427515);
        folderResIds.put(windowCancelBtn, 2131427516);
        folderResIds.put(myStyle, 2131231111);
        folderResIds.put(renameDialogLayout, 2130903089);
        folderResIds.put(renameDialogTxtTitle, 2131427533);
        folderResIds.put(renameEditLayout, 2131427534);
        folderResIds.put(leftTextBtn, 2131427538);
        folderResIds.put(renameEdit, 2131427535);
        folderResIds.put(rightTextBtn, 2131427541);
        folderResIds.put(dialogCleanTextBtn, 2131427536);
        folderResIds.put(dialog, 2131231108);
        folderResIds.put(rightText, 2131427542);
        folderResIds.put(leftText, 2131427539);
        folderResIds.put(dialogLeftLayout, 2131427537);
        folderResIds.put(dialogRightLayout, 2131427540);
        folderResIds.put(dialogText, 2131427521);
        folderResIds.put(m_moveSuccessDialogPlaceholder, 2130903083);

        // Create table: the new-album button layout with title, subtitle, tip and button, then the
        // pager action buttons and pager item with the same values as in folderResIds, though
        // without the hover variants.
        createResIds.put(createNewAlbumBtnLayout, 2130903086);
        createResIds.put(pagerItemTitle, 2131427525);
        createResIds.put(pagerItemSubtitle, 2131427527);
        createResIds.put(pagerItemTip, 2131427526);
        createResIds.put(leftBtn, 2131427554);
        createResIds.put(centerTitleTxt, 2131427556);
        createResIds.put(rightBtn, 2131427562);
        createResIds.put(pagerItemButton, 2131427528);
        createResIds.put(pagerDeleteBtn, 2131427479);
        createResIds.put(pagerDownloadBtn, 2131427480);
        createResIds.put(pagerMoveBtn, 2131427481);
        createResIds.put(pagerItem, 2131427482);
        createResIds.put(downloadBtn, 2130838022);
        createResIds.put(deletePhoto, 2130838010);
        createResIds.put(topDownAnim, 2130968599);
        createResIds.put(topUpAnim, 2130968600);
        createResIds.put(bottomUpAnim, 2130968590);
        createResIds.put(bottomDownAnim, 2130968589);
        createResIds.put(inRightLeftAnim, 2130968594);
        createResIds.put(outLeftRightAnim, 2130968595);
        createResIds.put(photo, 2130903085);
        createResIds.put(bigEmpty, 2131427524);
        createResIds.put(bigEmptyImg, 2130837984);
        createResIds.put(renameDialogLayout, 2130903089);
        createResIds.put(renameDialogTxtTitle, 2131427533);
        createResIds.put(renameEditLayout, 2131427534);
        createResIds.put(leftTextBtn, 2131427538);
        createResIds.put(renameEdit, 2131427535);
        createResIds.put(rightTextBtn, 2131427541);
        createResIds.put(dialogCleanTextBtn, 2131427536);
        createResIds.put(dialog, 2131231108);
        createResIds.put(rightText, 2131427542);
        createResIds.put(leftText, 2131427539);
        createResIds.put(dialogLeftLayout, 2131427537);
        createResIds.put(dialogRightLayout, 2131427540);
        createResIds.put(dialogText, 2131427521);
        createResIds.put(m_moveSuccessDialogPlaceholder, 2130903083);

        // Share table: the move-to-folder page with its title and folder list, then the folder
        // item layout with name, image, create button and container.
        shareResIds.put(moveToFolder, 2130903084);
        shareResIds.put(movePageTitle, 2131427522);
        shareResIds.put(leftBtn, 2131427554);
        shareResIds.put(centerTitleTxt, 2131427556);
        shareResIds.put(rightBtn, 2131427562);
        shareResIds.put(albumFolders, 2131427523);
        shareResIds.put(moveFolderItem, 2130903082);
        shareResIds.put(folderName, 2131427519);
        shareResIds.put(moveAlbumImage, 2131427518);
        shareResIds.put(emptyImg, 2130838025);
        shareResIds.put(itemCreateBtn, 2131427520);
        shareResIds.put(moveFolder, 2131427517);
        shareResIds.put(topDownAnim, 2130968599);
        shareResIds.put(topUpAnim, 2130968600);
        shareResIds.put(bottomUpAnim, 2130968590);
        shareResIds.put(bottomDownAnim, 2130968589);
        shareResIds.put(inRightLeftAnim, 2130968594);
        shareResIds.put(outLeftRightAnim, 2130968595);
        shareResIds.put(renameDialogLayout, 2130903089);
        shareResIds.put(renameDialogTxtTitle, 2131427533);
        shareResIds.put(renameEditLayout, 2131427534);
        shareResIds.put(leftTextBtn, 2131427538);
        shareResIds.put(renameEdit, 2131427535);
        shareResIds.put(rightTextBtn, 2131427541);
        shareResIds.put(dialogCleanTextBtn, 2131427536);
        shareResIds.put(dialog, 2131231108);
        shareResIds.put(rightText, 2131427542);
        shareResIds.put(leftText, 2131427539);
        shareResIds.put(dialogLeftLayout, 2131427537);
        shareResIds.put(dialogRightLayout, 2131427540);
        shareResIds.put(dialogText, 2131427521);
        shareResIds.put(m_moveSuccessDialogPlaceholder, 2130903083);

        // Upload table: transport list page with its select-all, delete and cancel buttons and the
        // upload/download tab switch with its divider lines.
        uploadResIds.put(transportListPage, 2130903095);
        uploadResIds.put(transportTitle, 2131427580);
        uploadResIds.put(leftBtn, 2131427554);
        uploadResIds.put(centerTitleTxt, 2131427556);
        uploadResIds.put(rightBtn, 2131427562);
        uploadResIds.put(rightDeleteBtn, 2131427568);
        uploadResIds.put(leftSelectAllBtn, 2131427555);
        uploadResIds.put(rightCancelBtn, 2131427565);
        uploadResIds.put(transportModel, 2131427557);
        uploadResIds.put(transportListUploadBtn, 2131427558);
        uploadResIds.put(transportListLeftLine, 2131427559);
        uploadResIds.put(transportListDownloadBtn, 2131427560);
        uploadResIds.put(transportListRightLine, 2131427561);
        uploadResIds.put(transportExpandList, 2131427582);
        // Expandable list: the group item with image and size, then the child item with name,
        // progress, thumbnail, folder name, size and selector.
        uploadResIds.put(transportListGroupItem, 2130903093);
        uploadResIds.put(transportListUploadImgGroup, 2131427572);
        uploadResIds.put(transportListUploadSizeGroup, 2131427573);
        uploadResIds.put(transportListItem, 2130903094);
        uploadResIds.put(transportListItemImageName, 2131427574);
        uploadResIds.put(transportListItemProgress, 2131427575);
        uploadResIds.put(transportListItemThumb, 2131427576);
        uploadResIds.put(transportListItemFolderName, 2131427577);
        uploadResIds.put(transportListItemFileSize, 2131427578);
        uploadResIds.put(transportSelector, 2131427579);
        // Status icons for the list: selector normal and pressed, no-wifi, upload, failed and
        // download images, then the delete bar and its icons. No rename-dialog entries follow, so
        // get on those keys in this table returns null.
        uploadResIds.put(transportSelectIcNormal, 2130838066);
        uploadResIds.put(transportSelectIcPressed, 2130838067);
        uploadResIds.put(noWifi, 2130838039);
        uploadResIds.put(uploadImg, 2130838073);
        uploadResIds.put(failedImg, 2130838027);
        uploadResIds.put(downloadImg, 2130838021);
        uploadResIds.put(transportDeleteLayout, 2131427583);
        uploadResIds.put(transportDeleteBtn, 2131427569);
        uploadResIds.put(transportDeleteText, 2131427570);
        uploadResIds.put(deletePhotoBtnIcPressed, 2130838012);
        uploadResIds.put(deletePhotoBtnIcNormal, 2130838011);
        uploadResIds.put(topDownAnim, 2130968599);
        uploadResIds.put(topUpAnim, 2130968600);
        uploadResIds.put(bottomUpAnim, 2130968590);
        uploadResIds.put(bottomDownAnim, 2130968589);
        uploadResIds.put(inRightLeftAnim, 2130968594);
        uploadResIds.put(outLeftRightAnim, 2130968595);

        // Camera table: the classified page, its list, body and item layout with icon, text and
        // select views.
        cameraResIds.put(classifiedLayout, 2130903068);
        cameraResIds.put(classifiedTitle, 2131427463);
        cameraResIds.put(leftBtn, 2131427554);
        cameraResIds.put(centerTitleTxt, 2131427556);
        cameraResIds.put(rightBtn, 2131427562);
        cameraResIds.put(rightConfirmBtn, 2131427567);
        cameraResIds.put(classifiedListView, 2131427464);
        cameraResIds.put(classifiedBody, 2131427462);
        cameraResIds.put(classifiedLayoutItem, 2130903069);
        cameraResIds.put(classifiedIcon, 2131427465);
        cameraResIds.put(classifiedText, 2131427466);
        cameraResIds.put(classifiedSelect, 2131427467);
        // Seven category icons; a new category key needs its own entry here, since get on a key
        // with no entry returns null.
        cameraResIds.put(travelIcon, 2130837997);
        cameraResIds.put(deliciousFoodIcon, 2130837990);
        cameraResIds.put(parentingIcon, 2130837992);
        cameraResIds.put(personIcon, 2130837993);
        cameraResIds.put(petIcon, 2130837994);
        cameraResIds.put(shopIcon, 2130837996);
        cameraResIds.put(otherIcon, 2130837991);
        cameraResIds.put(emptyImg, 2130838025);
        cameraResIds.put(topDownAnim, 2130968599);
        cameraResIds.put(topUpAnim, 2130968600);
        cameraResIds.put(bottomUpAnim, 2130968590);
        cameraResIds.put(bottomDownAnim, 2130968589);
        cameraResIds.put(inRightLeftAnim, 2130968594);
        cameraResIds.put(outLeftRightAnim, 2130968595);
        cameraResIds.put(renameDialogLayout, 2130903089);
        cameraResIds.put(renameDialogTxtTitle, 2131427533);
        cameraResIds.put(renameEditLayout, 2131427534);
        cameraResIds.put(leftTextBtn, 2131427538);
        cameraResIds.put(renameEdit, 2131427535);
        cameraResIds.put(rightTextBtn, 2131427541);
        cameraResIds.put(dialogCleanTextBtn, 2131427536);
        cameraResIds.put(dialog, 2131231108);
        cameraResIds.put(rightText, 2131427542);
        cameraResIds.put(leftText, 2131427539);
        cameraResIds.put(dialogLeftLayout, 2131427537);
        cameraResIds.put(dialogRightLayout, 2131427540);
    }

    /**
     * Returns the map filled in the constructor itself, not a copy, so puts or removes by one
     * caller change what every later caller of this instance sees.
     */
    @Override
    public Map<String, Integer> getPrimaryResIds() {
        if (primaryResIds != null) {
            return primaryResIds;
        }
        else {
            populateMaps();
            primaryResIds = new HashMap<>();
            return primaryResIds;
        }
    }

    /**
     * Same live-map contract as getPrimaryResIds, for the createLayout keys stored in
     * galleryResIds.
     */
    @Override
    public Map<String, Integer> getGalleryResIds() {
        if (galleryResIds != null) {
            return galleryResIds;
        } else {
            populateMaps();;
            galleryResIds = new HashMap<>();
            return galleryResIds;
        }
    }

    /**
     * Returns the settings-page table; callers share the one instance.
     */
    @Override
    public Map<String, Integer> getPhotoResIds() {
        if (photoResIds != null) {
            return photoResIds;
        } else {
            populateMaps();
            photoResIds = new HashMap<>();
            return photoResIds;
        }
    }

    /**
     * Returns the largest table, with the pager, list row, grid cell and more-window keys
     * together.
     */
    @Override
    public Map<String, Integer> getFolderResIds() {
        if (folderResIds != null) {
            return folderResIds;
        } else {
            populateMaps();
            folderResIds = new HashMap<>();
            return folderResIds;
        }
    }

    /**
     * Returns the new-album button layout table; its pager action values equal those in
     * getFolderResIds.
     */
    @Override
    public Map<String, Integer> getCreateResIds() {
        if (createResIds != null) {
            return createResIds;
        } else {
            populateMaps();
            createResIds = new HashMap<>();
            return createResIds;
        }
    }

    /**
     * Returns the move-to-folder table.
     */
    @Override
    public Map<String, Integer> getShareResIds() {
        if (shareResIds != null) {
            return shareResIds;
        } else {
            populateMaps();
            shareResIds = new HashMap<>();
            return shareResIds;
        }
    }

    /**
     * Returns the transport list table, the one map here without rename-dialog keys.
     */
    @Override
    public Map<String, Integer> getUploadResIds() {
        if (uploadResIds != null) {
            return uploadResIds;
        } else {
            populateMaps();
            uploadResIds = new HashMap<>();
            return uploadResIds;
        }
    }

    /**
     * Returns the classified-page table with the category icons.
     */
    @Override
    public Map<String, Integer> getCameraResIds() {
        if (cameraResIds != null) {
            return cameraResIds;
        } else {
            populateMaps();
            cameraResIds = new HashMap<>();
            return cameraResIds;
        }
    }

}
