package com.id10000;

public final class R {

    public static final class styleable {

        public static final int[] AddFloatingActionButton = {
                0x7f010004};
        public static final int[] CircleImageView = {
                0x7f010005, 0x7f010006};
        public static final int[] ExpandableTextView = {
                0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b};
        public static final int[] FloatingActionButton = {
                0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
                0x7f010010, 0x7f010011, 0x7f010012};
        public static final int[] FloatingActionsMenu = {
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016};
        public static final int[] HoloCircularProgressBar = {
                0x010100af, 0x7f010017, 0x7f010018, 0x7f010019,
                0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d};
        public static final int[] LinkBuilder = {
                0x7f01001e};
        public static final int[] Lock9View = {
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022};
        public static final int[] NumberPicker = {
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a,
                0x7f01002b, 0x7f01002c};
        public static final int[] PullScrollView = {
                0x7f01002d, 0x7f01002e, 0x7f01002f};
        public static final int[] PullToRefresh = {
                0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
                0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037,
                0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b,
                0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
                0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043};
        public static final int[] RoundImageView = {
                0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047};
        public static final int[] SelectableRoundedImageView = {
                0x0101011d, 0x7f010048, 0x7f010049, 0x7f01004a,
                0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e};
        public static final int[] SlidMenu = {
                0x7f01004f};
        public static final int[] SmoothProgressBar = {
                0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053,
                0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057,
                0x7f010058, 0x7f010059, 0x7f01005a, 0x7f01005b,
                0x7f01005c, 0x7f01005d, 0x7f01005e, 0x7f01005f};
        public static final int[] SwipeLayout = {
                0x7f010060, 0x7f010061, 0x7f010062, 0x7f010063,
                0x7f010064, 0x7f010065, 0x7f010066};
        public static final int[] SwipeListView = {
                0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a,
                0x7f01006b, 0x7f01006c, 0x7f01006d, 0x7f01006e,
                0x7f01006f, 0x7f010070, 0x7f010071, 0x7f010072};
        public static final int[] count_edittext = {
                0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076};
        public static final int[] cpb = {
                0x7f010077, 0x7f010078, 0x7f010079};
        public static final int[] keyboard = {
                0x7f01007a, 0x7f01007b};
        public static final int[] radar = {
                0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f,
                0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083,
                0x7f010084};
        /**
         * 多路菜单
         */
        public static final int FloatingActionsMenu_fab_addButtonColorPressed = 0;
        public static final int FloatingActionsMenu_fab_addButtonColorNormal = 1;
        public static final int FloatingActionsMenu_fab_labelStyle = 2;
        public static final int FloatingActionsMenu_fab_expandDirection = 3;
        /**
         * 多路按钮（悬浮窗）
         */
        public static final int FloatingActionButton_fab_colorNormal = 2;
        public static final int FloatingActionButton_fab_colorPressed = 0;
        public static final int FloatingActionButton_fab_colorDisabled = 1;
        public static final int FloatingActionButton_fab_icon = 3;
        public static final int FloatingActionButton_fab_size = 4;
        public static final int FloatingActionButton_fab_title = 5;
        public static final int FloatingActionButton_fab_stroke_visible = 6;
        public static final int AddFloatingActionButton_fab_plusIconColor = 0;
        public static final int CircleImageView_border_width = 0;
        public static final int CircleImageView_border_color = 1;
        /**
         * 可伸缩
         */
        public static final int ExpandableTextView_maxCollapsedLines = 0;
        public static final int ExpandableTextView_animDuration = 1;
        public static final int ExpandableTextView_animAlphaStart = 2;
        public static final int ExpandableTextView_expandDrawable = 3;
        public static final int ExpandableTextView_collapseDrawable = 4;
        /**
         * 加载
         */
        public static final int HoloCircularProgressBar_android_gravity = 0;
        public static final int HoloCircularProgressBar_progress_background_color = 5;
        public static final int HoloCircularProgressBar_progress = 2;
        public static final int HoloCircularProgressBar_progress_color = 4;
        public static final int HoloCircularProgressBar_marker_visible = 7;
        public static final int HoloCircularProgressBar_thumb_visible = 6;
        public static final int HoloCircularProgressBar_stroke_width = 1;
        public static final int HoloCircularProgressBar_marker_progress = 3;
        public static final int LinkBuilder_defaultLinkColor = 0;
        /**
         * 图案
         */
        public static final int Lock9View_nodeSrc = 0;
        public static final int Lock9View_nodeOnSrc = 1;
        public static final int Lock9View_lineColor = 2;
        public static final int Lock9View_lineWidth = 3;
        /**
         * 下拉刷新
         */
        public static final int PullScrollView_header = 0;
        public static final int PullScrollView_headerHeight = 1;
        public static final int PullScrollView_headerVisibleHeight = 2;
        /**
         * 左右拖拽
         */
        public static final int SlidMenu_rightpadding = 0;
        /**
         * Pull to Refresh library's values for the PullToRefresh view's XML attributes
         */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 17;
        public static final int PullToRefresh_ptrDrawableTop = 18;
        public static final int PullToRefresh_ptrDrawableBottom = 19;
        public static final int PullToRefresh_ptrNoRotate = 16;
        public static final int count_edittext_maxLength = 0;
        public static final int count_edittext_textSize = 1;
        public static final int count_edittext_hasClear = 2;
        public static final int count_edittext_hint = 3;
        public static final int cpb_cpb_progress_background = 0;
        public static final int cpb_cpb_progress_color = 1;
        public static final int cpb_cpb_radius = 2;
        public static final int keyboard_xml = 0;
        public static final int keyboard_randomkeys = 1;
        public static final int radar_radar_image = 6;
        public static final int radar_center_pin_radius = 1;
        public static final int radar_pins_color = 2;
        public static final int radar_max_distance = 5;
        public static final int radar_pins_image = 7;
        public static final int radar_center_pin_color = 3;
        public static final int radar_center_pin_image = 8;
        public static final int radar_background_color = 4;
        public static final int radar_pins_radius = 0;
        /* SmoothProgressBar Styles Attrs START */
        // Parent Styles
        public static final int SmoothProgressBar_spbStyle = 0;
        // Attributes
        public static final int SmoothProgressBar_spb_color = 1;
        public static final int SmoothProgressBar_spb_stroke_width = 2;
        public static final int SmoothProgressBar_spb_stroke_separator_length = 3;
        public static final int SmoothProgressBar_spb_sections_count = 4;
        public static final int SmoothProgressBar_spb_speed = 5;
        public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;
        public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;
        public static final int SmoothProgressBar_spb_interpolator = 8;
        public static final int SmoothProgressBar_spb_reversed = 9;
        public static final int SmoothProgressBar_spb_mirror_mode = 10;
        public static final int SmoothProgressBar_spb_colors = 11;
        public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;
        public static final int SmoothProgressBar_spb_background = 13;
        public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;
        public static final int SmoothProgressBar_spb_gradients = 15;
        /* SmoothProgressBar Styles Attrs END */

        /* SwipeListView Styles Attrs START */
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeDrawableChecked = 10;
        public static final int SwipeListView_swipeDrawableUnchecked = 11;
        /* SwipeListView Styles Attrs END */
        /* SwipeLayout Styles Attrs START */
        public static final int SwipeLayout_drag_edge = 0;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 1;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 2;
        public static final int SwipeLayout_topEdgeSwipeOffset = 3;
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 4;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_clickToClose = 6;
        /* SwipeLayout Styles Attrs END */
        /* SelectableRoundedImageView Styles Attrs START */
        public static final int SelectableRoundedImageView_android_scaleType = 0;
        public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 1;
        public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 2;
        public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
        public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 4;
        public static final int SelectableRoundedImageView_sriv_border_width = 5;
        public static final int SelectableRoundedImageView_sriv_border_color = 6;
        public static final int SelectableRoundedImageView_sriv_oval = 7;
        /* SelectableRoundedImageView Styles Attrs END */
        public static final int RoundImageView_frameSize = 1;
        public static final int RoundImageView_maskingColor = 2;
        public static final int RoundImageView_frameColor = 0;
        public static final int RoundImageView_masking = 3;
        /* NumberPicker Styles Attr START */
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        /* NumberPicker Styles Attr END */
    }

    public static final class style {
        public static final int AnimBottom = 0x7f090002;
        public static final int AnimationFade = 0x7f090003;
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppNoBackground = 0x7f090004;
        public static final int AppTheme = 0x7f090005;
        public static final int CircularProgressBar = 0x7f090006;
        public static final int CircularProgressBarLight = 0x7f090007;
        public static final int ContentOverlay = 0x7f090008;
        public static final int Define_popupwindow_fade_left = 0x7f090009;
        public static final int Define_popupwindow_fade_right = 0x7f09000a;
        public static final int Dialog_loading_noDim = 0x7f09000b;
        public static final int MyCheckBox = 0x7f09000c;
        public static final int MyDialog = 0x7f09000d;
        public static final int MyDialogStyleBottom = 0x7f09000e;
        public static final int NPWidget = 0x7f09000f;
        public static final int NPWidget_Holo_Light_NumberPicker = 0x7f090010;
        public static final int NPWidget_Holo_NumberPicker = 0x7f090011;
        public static final int NPWidget_NumberPicker = 0x7f090012;
        public static final int NoTitleBar = 0x7f090013;
        public static final int NoTitleBarAndNoBg = 0x7f090014;
        public static final int NoTitleBarAndWhite = 0x7f090015;
        public static final int PopuWindowLeft = 0x7f090016;
        public static final int PopupAnimation = 0x7f090017;
        public static final int PopupAnimation2 = 0x7f090018;
        public static final int PopupAnimation3 = 0x7f090019;
        public static final int ProgressBar_Locus = 0x7f09001a;
        public static final int ProgressBar_Mini = 0x7f09001b;
        public static final int ProgressBar_chat = 0x7f09001c;
        public static final int SPB = 0x7f090001;
        public static final int SampleTheme_Light = 0x7f09001d;
        public static final int TransparentWindow = 0x7f09001e;
        public static final int activty_push_fade = 0x7f09001f;
        public static final int dateStyle = 0x7f090020;
        public static final int dialogAnimation = 0x7f090021;
        public static final int dialogFullscreen = 0x7f090022;
        public static final int dialogstyle = 0x7f090023;
        public static final int digLogCheckBox = 0x7f090024;
        public static final int face_editview = 0x7f090025;
        public static final int iv_arrow = 0x7f090026;
        public static final int iv_divider = 0x7f090027;
        public static final int menu_labels_style = 0x7f090028;
        public static final int popupwindow_fade = 0x7f090029;
        public static final int tv_content = 0x7f09002a;
        public static final int tv_title = 0x7f09002b;
        public static final int wb_popupwindow_fade_right = 0x7f09002c;
    }

    public static final class string {
        public static final int NET_EXCEPTION = 0x7f0f0000;
        public static final int TIMEOUT = 0x7f0f0001;
        public static final int aboutID = 0x7f0f0002;
        public static final int aboutid_company = 0x7f0f0003;
        public static final int aboutid_share = 0x7f0f0004;
        public static final int aboutid_version = 0x7f0f0005;
        public static final int aboutid_website = 0x7f0f0006;
        public static final int aboutqrcode = 0x7f0f0007;
        public static final int accept = 0x7f0f0008;
        public static final int account = 0x7f0f0009;
        public static final int account_phone = 0x7f0f000a;
        public static final int account_security = 0x7f0f000b;
        public static final int action_settings = 0x7f0f000c;
        public static final int add = 0x7f0f000d;
        public static final int add2 = 0x7f0f000e;
        public static final int addAccount = 0x7f0f000f;
        public static final int add_company = 0x7f0f0010;
        public static final int add_discussion = 0x7f0f0011;
        public static final int add_failed = 0x7f0f0012;
        public static final int add_friend = 0x7f0f0013;
        public static final int add_success = 0x7f0f0014;
        public static final int add_visit = 0x7f0f0015;
        public static final int addcompany = 0x7f0f0016;
        public static final int adddiscussionuser = 0x7f0f0017;
        public static final int adddiscussionuserfail = 0x7f0f0018;
        public static final int addfail = 0x7f0f0019;
        public static final int addheimingdan = 0x7f0f001a;
        public static final int address = 0x7f0f001b;
        public static final int addressbook = 0x7f0f001c;
        public static final int addresslist = 0x7f0f001d;
        public static final int adduser = 0x7f0f001e;
        public static final int admin = 0x7f0f001f;
        public static final int admin_url = 0x7f0f0020;
        public static final int affirm = 0x7f0f0021;
        public static final int after = 0x7f0f0022;
        public static final int age = 0x7f0f0023;
        public static final int age1622 = 0x7f0f0024;
        public static final int age2330 = 0x7f0f0025;
        public static final int age3140 = 0x7f0f0026;
        public static final int age41 = 0x7f0f0027;
        public static final int agree = 0x7f0f0028;
        public static final int album_select = 0x7f0f0029;
        public static final int all = 0x7f0f002a;
        public static final int allmemo = 0x7f0f002b;
        public static final int allselect = 0x7f0f002c;
        public static final int answer = 0x7f0f002d;
        public static final int answer_fail = 0x7f0f002e;
        public static final int answer_hint = 0x7f0f002f;
        public static final int answer_the_phone = 0x7f0f0030;
        public static final int answeringting = 0x7f0f0031;
        public static final int api = 0x7f0f0032;
        public static final int app_name = 0x7f0f0033;
        public static final int app_url = 0x7f0f0034;
        public static final int apply_add = 0x7f0f0035;
        public static final int apply_success = 0x7f0f0036;
        public static final int assignment = 0x7f0f0037;
        public static final int assignment_fail = 0x7f0f0038;
        public static final int assignment_load = 0x7f0f0039;
        public static final int assignment_success = 0x7f0f003a;
        public static final int atgroup = 0x7f0f003b;
        public static final int att_address = 0x7f0f003c;
        public static final int attach_info = 0x7f0f003d;
        public static final int attach_now = 0x7f0f003e;
        public static final int attach_tip = 0x7f0f003f;
        public static final int attach_warn = 0x7f0f0040;
        public static final int attaching_phone = 0x7f0f0041;
        public static final int attendance = 0x7f0f0042;
        public static final int attendance_box_content = 0x7f0f0043;
        public static final int attendance_if = 0x7f0f0044;
        public static final int attendance_overtime = 0x7f0f0045;
        public static final int attendance_record = 0x7f0f0046;
        public static final int attendance_remind = 0x7f0f0047;
        public static final int attendancetip = 0x7f0f0048;
        public static final int audio_call = 0x7f0f0049;
        public static final int audio_normal = 0x7f0f004a;
        public static final int back = 0x7f0f004b;
        public static final int back_top = 0x7f0f004c;
        public static final int backapplication = 0x7f0f004d;
        public static final int backup = 0x7f0f004e;
        public static final int backup_and_recovery = 0x7f0f004f;
        public static final int backup_contacts = 0x7f0f0050;
        public static final int backup_no = 0x7f0f0051;
        public static final int backup_no_qx = 0x7f0f0052;
        public static final int backup_ok = 0x7f0f0053;
        public static final int backup_on = 0x7f0f0054;
        public static final int backup_recovery = 0x7f0f0055;
        public static final int backup_text = 0x7f0f0056;
        public static final int baidu_lbs_key = 0x7f0f0057;
        public static final int baidu_stat_key = 0x7f0f0058;
        public static final int bank = 0x7f0f0059;
        public static final int bargin_reminder = 0x7f0f005a;
        public static final int base_host = 0x7f0f005b;
        public static final int base_url = 0x7f0f005c;
        public static final int baseinfo = 0x7f0f005d;
        public static final int begin = 0x7f0f005e;
        public static final int bill = 0x7f0f005f;
        public static final int bill_share_content = 0x7f0f0060;
        public static final int bill_share_shortmessage = 0x7f0f0061;
        public static final int bill_share_title = 0x7f0f0062;
        public static final int bind_failed = 0x7f0f0063;
        public static final int bind_success = 0x7f0f0064;
        public static final int bindbank = 0x7f0f0065;
        public static final int bindphone_confirm = 0x7f0f0066;
        public static final int birthday = 0x7f0f0067;
        public static final int birthday_steward = 0x7f0f0068;
        public static final int birthtime = 0x7f0f0069;
        public static final int bottom_hint = 0x7f0f006a;
        public static final int bottom_hint2 = 0x7f0f006b;
        public static final int boy = 0x7f0f006c;
        public static final int bpicture_url = 0x7f0f006d;
        public static final int branch = 0x7f0f006e;
        public static final int browser = 0x7f0f006f;
        public static final int call_detail = 0x7f0f0070;
        public static final int call_record = 0x7f0f0071;
        public static final int callfee = 0x7f0f0072;
        public static final int callfee_tip = 0x7f0f0073;
        public static final int camera = 0x7f0f0074;
        public static final int camera_error_title = 0x7f0f0075;
        public static final int cancel = 0x7f0f0076;
        public static final int cancel_to_up = 0x7f0f0077;
        public static final int cancel_upload = 0x7f0f0078;
        public static final int cantsendfile = 0x7f0f0079;
        public static final int cantsendtext = 0x7f0f007a;
        public static final int capture = 0x7f0f007b;
        public static final int card = 0x7f0f007c;
        public static final int cardstring = 0x7f0f007d;
        public static final int cash_reminder = 0x7f0f007e;
        public static final int chance = 0x7f0f007f;
        public static final int change_attach = 0x7f0f0080;
        public static final int checking = 0x7f0f0081;
        public static final int checkresult = 0x7f0f0082;
        public static final int checkupdate = 0x7f0f0083;
        public static final int choose_contact = 0x7f0f0084;
        public static final int choose_customer = 0x7f0f0085;
        public static final int choosebranch = 0x7f0f0086;
        public static final int city = 0x7f0f0087;
        public static final int cjquestion = 0x7f0f0088;
        public static final int clear_all = 0x7f0f0089;
        public static final int click_find_contacts_friends = 0x7f0f008a;
        public static final int click_to_write = 0x7f0f008b;
        public static final int clientversion = 0x7f0f008c;
        public static final int close = 0x7f0f008d;
        public static final int close_microphone = 0x7f0f008e;
        public static final int closebank = 0x7f0f008f;
        public static final int code = 0x7f0f0090;
        public static final int code_hint = 0x7f0f0091;
        public static final int cofax = 0x7f0f0092;
        public static final int coid = 0x7f0f0093;
        public static final int come_attendance = 0x7f0f0094;
        public static final int company = 0x7f0f0095;
        public static final int company_finish = 0x7f0f0096;
        public static final int company_info = 0x7f0f0097;
        public static final int company_qrcode = 0x7f0f0098;
        public static final int companyannouncement = 0x7f0f0099;
        public static final int companyno = 0x7f0f009a;
        public static final int companynotice = 0x7f0f009b;
        public static final int companynotice_create = 0x7f0f009c;
        public static final int companytrades = 0x7f0f009d;
        public static final int comtacts_no = 0x7f0f009e;
        public static final int confirm = 0x7f0f009f;
        public static final int confirmAttendance = 0x7f0f00a0;
        public static final int confirm_delete_trend = 0x7f0f00a1;
        public static final int confirm_pwd = 0x7f0f00a2;
        public static final int confirm_pwd_hint = 0x7f0f00a3;
        public static final int conoticefield = 0x7f0f00a4;
        public static final int conoticehistory = 0x7f0f00a5;
        public static final int conoticeinit = 0x7f0f00a6;
        public static final int conoticetip = 0x7f0f00a7;
        public static final int contact_call = 0x7f0f00a8;
        public static final int contact_idmsg = 0x7f0f00a9;
        public static final int contact_info = 0x7f0f00aa;
        public static final int contact_info_err = 0x7f0f00ab;
        public static final int contact_permission = 0x7f0f00ac;
        public static final int contact_records = 0x7f0f00ad;
        public static final int contact_shortmsg = 0x7f0f00ae;
        public static final int contacts_friends = 0x7f0f00af;
        public static final int contacts_record = 0x7f0f00b0;
        public static final int contacts_search_hint = 0x7f0f00b1;
        public static final int content = 0x7f0f00b2;
        public static final int content_null = 0x7f0f00b3;
        public static final int controls_contacts = 0x7f0f00b4;
        public static final int copage = 0x7f0f00b5;
        public static final int copy = 0x7f0f00b6;
        public static final int cosign = 0x7f0f00b7;
        public static final int country = 0x7f0f00b8;
        public static final int create_invite_date = 0x7f0f00b9;
        public static final int createdicussion = 0x7f0f00ba;
        public static final int createdis = 0x7f0f00bb;
        public static final int createdis_face = 0x7f0f00bc;
        public static final int createdis_face_detail = 0x7f0f00bd;
        public static final int createdis_friend = 0x7f0f00be;
        public static final int createdis_friend_detail1 = 0x7f0f00bf;
        public static final int createdis_friend_detail2 = 0x7f0f00c0;
        public static final int creatediscussionfail = 0x7f0f00c1;
        public static final int createphoto = 0x7f0f00c2;
        public static final int crm = 0x7f0f00c3;
        public static final int crm_address = 0x7f0f00c4;
        public static final int crm_birth_call = 0x7f0f00c5;
        public static final int crm_customer = 0x7f0f00c6;
        public static final int crm_customer_money = 0x7f0f00c7;
        public static final int crm_customer_name = 0x7f0f00c8;
        public static final int crm_main_aim = 0x7f0f00c9;
        public static final int crm_make_aim = 0x7f0f00ca;
        public static final int crm_sendto = 0x7f0f00cb;
        public static final int crm_url = 0x7f0f00cc;
        public static final int crmnotice = 0x7f0f00cd;
        public static final int customer = 0x7f0f00ce;
        public static final int customer_state_1 = 0x7f0f00cf;
        public static final int customer_state_7 = 0x7f0f00d0;
        public static final int customerinit = 0x7f0f00d1;
        public static final int data_format_error = 0x7f0f00d2;
        public static final int debug = 0x7f0f00d3;
        public static final int deeldetail = 0x7f0f00d4;
        public static final int default_condition = 0x7f0f00d5;
    }
}
