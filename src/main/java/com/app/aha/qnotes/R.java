package com.app.aha.qnotes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class xml {
        public static final int file_paths=0x7f040000;
        public static final int main=0x7f040001;
        public static final int qnotes_appwidget_provider=0x7f040002;
        public static final int qnotes_appwidget_provider_landscape=0x7f040003;
    }
    public static final class string {
        public static final int allNotesMovedSuccess=0x7f050049;
        public static final int app_name=0x7f050000;
        public static final int autoSaveAtExitLabel=0x7f050057;
        public static final int backgroundButtonDescription=0x7f050053;
        public static final int cancelButtonLabel=0x7f050014;
        public static final int changeBackgroundColorLabel=0x7f050052;
        public static final int colorLabel=0x7f05000d;
        public static final int confirmDelete=0x7f050021;
        public static final int confirmLabel=0x7f05001f;
        public static final int confirmMoveAllToExternal=0x7f050023;
        public static final int confirmMoveAllToInternal=0x7f050024;
        public static final int confirmMoveNote=0x7f050022;
        public static final int confirmMsg=0x7f050020;
        public static final int defaultStorageLabel=0x7f05004e;
        public static final int deleteFailMsg=0x7f050028;
        public static final int deleteNoteLabel=0x7f050006;
        public static final int deletePageLabel=0x7f050008;
        public static final int donateButtonLabel=0x7f050033;
        public static final int donateFailTxt=0x7f05003d;
        public static final int donateItemErrorTxt=0x7f05003f;
        public static final int donateMenuLabel=0x7f050032;
        public static final int donateMessageTxt=0x7f05003a;
        public static final int donateServerErrorTxt=0x7f05003e;
        public static final int donateSuccessfulTxt=0x7f05003c;
        public static final int donateThankYouMessageTxt=0x7f05003b;
        public static final int erasePageLabel=0x7f050007;
        public static final int eula_accept=0x7f050003;
        public static final int eula_refuse=0x7f050004;
        public static final int eula_title=0x7f050002;
        public static final int externalStorageLabel=0x7f050050;
        public static final int externalToInternalMenuItemLabel=0x7f050044;
        public static final int fileName=0x7f050012;
        public static final int flattenNoteSuccessMsg=0x7f05001d;
        public static final int hello=0x7f050001;
        public static final int helpLabel=0x7f050009;
        public static final int internalStorageLabel=0x7f05004f;
        public static final int internalToExternalMenuItemLabel=0x7f050043;
        public static final int landscapeWidgetLabel=0x7f05004b;
        public static final int loadLastNoteAtStartupLabel=0x7f050056;
        public static final int loadingFileProgressMsg=0x7f050019;
        public static final int manageNotesLabel=0x7f050031;
        public static final int mediumThick=0x7f05000f;
        public static final int moveAllNotesProgressMsg=0x7f05001b;
        public static final int moveNoteFailed=0x7f050048;
        public static final int moveNoteProgressMsg=0x7f05001a;
        public static final int moveNoteSuccess=0x7f050047;
        public static final int moveNoteToExternalLabel=0x7f050045;
        public static final int moveNoteToInternalLabel=0x7f050046;
        public static final int multiShareText=0x7f050035;
        public static final int newNoteLabel=0x7f050005;
        public static final int newNoteNamePrefix=0x7f05002f;
        public static final int noLabel=0x7f05002a;
        public static final int noNotesSavedMsg=0x7f05002c;
        public static final int noNotesSavedWidgetMsg=0x7f05002d;
        public static final int noSharePagesSelected=0x7f050036;
        public static final int noteNamePrefix=0x7f05002e;
        public static final int notePagePNGPrefix=0x7f050030;
        public static final int okLabel=0x7f050025;
        public static final int openFailMsg=0x7f050027;
        public static final int openLabel=0x7f050026;
        public static final int openLoadDialogProgressMsg=0x7f050018;
        public static final int pageLabel=0x7f05000b;
        public static final int portraitWidgetLabel=0x7f05004a;
        public static final int resetBackgroundColorLabel=0x7f050054;
        public static final int saveButtonLabel=0x7f050013;
        public static final int saveConfirmMsg=0x7f05002b;
        public static final int saveDialogTitle=0x7f050015;
        public static final int saveErrorMsg=0x7f050016;
        public static final int saveErrorNoFileName=0x7f05001e;
        public static final int saveProgressMsg=0x7f050017;
        public static final int saveSuccessMsg=0x7f05001c;
        public static final int selectAllButtonLabel=0x7f050037;
        public static final int settingsMenuItemLabel=0x7f05004d;
        public static final int shareButtonLabel=0x7f050034;
        public static final int shareDialogTitle=0x7f050039;
        public static final int shareMenuItemLabel=0x7f05004c;
        public static final int someNotesMovedFailed=0x7f050051;
        public static final int thick=0x7f05000e;
        public static final int thicknessLabel=0x7f05000c;
        public static final int thinThick=0x7f050010;
        public static final int unSelectAllButtonLabel=0x7f050038;
        public static final int v20MsgTitle=0x7f050040;
        public static final int v30MsgTitle=0x7f050041;
        public static final int veryThinThick=0x7f050011;
        public static final int visitUsLabel=0x7f05000a;
        public static final int whatsNewButtonLabel=0x7f050055;
        public static final int widgetConfigureSelectLabel=0x7f050042;
        public static final int yesLabel=0x7f050029;
    }
    public static final class menu {
        public static final int menuitems=0x7f080000;
    }
    public static final class layout {
        public static final int activity_color_picker=0x7f030000;
        public static final int change_line_thickness=0x7f030001;
        public static final int dialog_color_picker=0x7f030002;
        public static final int main=0x7f030003;
        public static final int note_page_item=0x7f030004;
        public static final int open_note=0x7f030005;
        public static final int qnotes=0x7f030006;
        public static final int qnotes_appwidget=0x7f030007;
        public static final int qnotes_appwidget_configure=0x7f030008;
        public static final int select_mult_pages=0x7f030009;
        public static final int settings=0x7f03000a;
    }
    public static final class id {
        public static final int autoSaveAtExitCheckBox=0x7f090029;
        public static final int cancel_button=0x7f090004;
        public static final int canvasPanel=0x7f09000e;
        public static final int changeBkColorButton=0x7f090026;
        public static final int colorButton=0x7f090016;
        public static final int color_picker_view=0x7f090000;
        public static final int deleteNoteMenuItem=0x7f090030;
        public static final int deletePageMenuItem=0x7f09002d;
        public static final int eraseButton=0x7f090014;
        public static final int erasePageMenuItem=0x7f09002c;
        public static final int externalStorageRadio=0x7f090025;
        public static final int externalToInternalMenuItem=0x7f090034;
        public static final int gridView=0x7f09001f;
        public static final int helpMenuItem=0x7f090036;
        public static final int internalStorageRadio=0x7f090024;
        public static final int internalToExternalMenuItem=0x7f090033;
        public static final int lastNoteAtStartupCheckBox=0x7f090028;
        public static final int lineThickCancelButton=0x7f090009;
        public static final int lineThickOkButton=0x7f090008;
        public static final int mainButtonBar=0x7f090010;
        public static final int mainLayout=0x7f09000d;
        public static final int mainScreen=0x7f09001d;
        public static final int menuItemShareMultPage=0x7f09002f;
        public static final int menuItemShareOnePage=0x7f09002e;
        public static final int moveNoteToOtherStorageMenuItem=0x7f090032;
        public static final int newNoteMenuItem=0x7f09002b;
        public static final int newPageButton=0x7f090013;
        public static final int new_color_panel=0x7f090002;
        public static final int nextPageButton=0x7f09001c;
        public static final int ok_button=0x7f090003;
        public static final int old_color_panel=0x7f090001;
        public static final int openButton=0x7f090017;
        public static final int openNoteGridView=0x7f09000c;
        public static final int pageImage=0x7f09000a;
        public static final int pageItemCheckBox=0x7f09000b;
        public static final int pageNum=0x7f09001a;
        public static final int pageNumView=0x7f090019;
        public static final int prevButton=0x7f09001b;
        public static final int previewLine=0x7f090005;
        public static final int redoButton=0x7f090012;
        public static final int resetBkColorButton=0x7f090027;
        public static final int saveButton=0x7f090018;
        public static final int scrollViewButtonBar=0x7f09000f;
        public static final int selectAllButton=0x7f090021;
        public static final int settingsButton=0x7f090015;
        public static final int settingsMenuItem=0x7f090031;
        public static final int shareButton=0x7f090020;
        public static final int shareMultNoteGridView=0x7f090022;
        public static final int storageRadioGroup=0x7f090023;
        public static final int thicknessBar=0x7f090007;
        public static final int thicknessVal=0x7f090006;
        public static final int undoButton=0x7f090011;
        public static final int visitUsMenuItem=0x7f090035;
        public static final int whatsNewButton=0x7f09002a;
        public static final int widgetImage=0x7f09001e;
    }
    public static final class drawable {
        public static final int appicon=0x7f020000;
        public static final int color=0x7f020001;
        public static final int delete=0x7f020002;
        public static final int e_eraser=0x7f020003;
        public static final int eraser_enabled=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int new_page=0x7f020006;
        public static final int next_page=0x7f020007;
        public static final int open=0x7f020008;
        public static final int pencil=0x7f020009;
        public static final int prev_page=0x7f02000a;
        public static final int redo=0x7f02000b;
        public static final int redo_gray=0x7f02000c;
        public static final int save=0x7f02000d;
        public static final int save_gray=0x7f02000e;
        public static final int undo=0x7f02000f;
        public static final int undo_gray=0x7f020010;
    }
    public static final class dimen {
        public static final int widget_margin=0x7f060000;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int lineThicknessOptions=0x7f070000;
    }
}
