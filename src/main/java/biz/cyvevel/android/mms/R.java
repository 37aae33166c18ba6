package biz.cyvevel.android.mms;

public final class R {
    public static final class anim {
        public static final int push_down = 0x7f040000;
        public static final int push_up = 0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int candidate_background = 0x7f060005;
        public static final int candidate_normal = 0x7f060002;
        public static final int candidate_other = 0x7f060004;
        public static final int candidate_recommended = 0x7f060003;
        public static final int read_bgcolor = 0x7f060001;
        public static final int unread_bgcolor = 0x7f060000;
    }
    public static final class dimen {
        public static final int candidate_font_height = 0x7f070001;
        public static final int candidate_vertical_padding = 0x7f070002;
        public static final int key_height = 0x7f070000;
    }
    public static final class drawable {
        public static final int btn_add = 0x7f020000;
        public static final int btn_keyboard_key_dark_normal = 0x7f020001;
        public static final int btn_keyboard_key_dark_normal_off = 0x7f020002;
        public static final int btn_keyboard_key_dark_normal_on = 0x7f020003;
        public static final int btn_keyboard_key_dark_pressed = 0x7f020004;
        public static final int btn_keyboard_key_dark_pressed_off = 0x7f020005;
        public static final int btn_keyboard_key_dark_pressed_on = 0x7f020006;
        public static final int btn_keyboard_key_gingerbread = 0x7f020007;
        public static final int btn_keyboard_key_light_normal = 0x7f020008;
        public static final int btn_keyboard_key_light_pressed = 0x7f020009;
        public static final int btn_threads = 0x7f02000a;
        public static final int chat_bubble = 0x7f02000b;
        public static final int chat_bubble_rtl = 0x7f02000c;
        public static final int fasttrack_badge_middle = 0x7f02000d;
        public static final int fasttrack_badge_middle_normal = 0x7f02000e;
        public static final int fasttrack_badge_middle_pressed = 0x7f02000f;
        public static final int ic_contact_picture = 0x7f020010;
        public static final int ic_menu_compose = 0x7f020011;
        public static final int ic_menu_friendslist = 0x7f020012;
        public static final int icon = 0x7f020013;
        public static final int note = 0x7f020014;
        public static final int notification_border = 0x7f020015;
        public static final int swip_background_small = 0x7f020016;
        public static final int sym_keyboard_delete = 0x7f020017;
        public static final int sym_keyboard_done = 0x7f020018;
        public static final int sym_keyboard_return = 0x7f020019;
        public static final int sym_keyboard_search = 0x7f02001a;
        public static final int sym_keyboard_shift = 0x7f02001b;
        public static final int sym_keyboard_space = 0x7f02001c;
        public static final int top_background = 0x7f02001d;
        public static final int top_button = 0x7f02001e;
        public static final int top_button_focused = 0x7f02001f;
        public static final int top_button_normal = 0x7f020020;
        public static final int top_button_pressed = 0x7f020021;
        public static final int unread_thread = 0x7f020022;
    }
    public static final class id {
        public static final int ad_view = 0x7f0b0004;
        public static final int back_btn = 0x7f0b0005;
        public static final int cancel = 0x7f0b000f;
        public static final int close_btn = 0x7f0b0014;
        public static final int compose_btn = 0x7f0b0000;
        public static final int data_box = 0x7f0b0010;
        public static final int delete = 0x7f0b000e;
        public static final int delete_box = 0x7f0b000d;
        public static final int edit_box = 0x7f0b000a;
        public static final int keyboard = 0x7f0b000c;
        public static final int menu_back = 0x7f0b0023;
        public static final int menu_compose = 0x7f0b0024;
        public static final int menu_copy = 0x7f0b0027;
        public static final int menu_delete = 0x7f0b002b;
        public static final int menu_delete_item = 0x7f0b002a;
        public static final int menu_delete_message = 0x7f0b0028;
        public static final int menu_discard = 0x7f0b0022;
        public static final int menu_forward = 0x7f0b0026;
        public static final int menu_preferences = 0x7f0b0025;
        public static final int menu_view = 0x7f0b0029;
        public static final int message_address = 0x7f0b0015;
        public static final int message_badge = 0x7f0b0011;
        public static final int message_body = 0x7f0b0013;
        public static final int message_date = 0x7f0b0012;
        public static final int message_list = 0x7f0b0009;
        public static final int open_btn = 0x7f0b0016;
        public static final int pick_btn = 0x7f0b0008;
        public static final int picker_name = 0x7f0b0017;
        public static final int picker_number = 0x7f0b0018;
        public static final int picker_select = 0x7f0b0019;
        public static final int progress_bar = 0x7f0b0002;
        public static final int recipient_name = 0x7f0b001a;
        public static final int recipient_number = 0x7f0b001c;
        public static final int recipient_panel = 0x7f0b0006;
        public static final int recipient_txt = 0x7f0b0007;
        public static final int recipient_type = 0x7f0b001b;
        public static final int send_btn = 0x7f0b000b;
        public static final int thread_address = 0x7f0b001e;
        public static final int thread_badge = 0x7f0b001d;
        public static final int thread_date = 0x7f0b0021;
        public static final int thread_list = 0x7f0b0003;
        public static final int thread_title = 0x7f0b0020;
        public static final int thread_type = 0x7f0b001f;
        public static final int top_title = 0x7f0b0001;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int activity_picker = 0x7f030001;
        public static final int activity_thread = 0x7f030002;
        public static final int input = 0x7f030003;
        public static final int list_bubble_item = 0x7f030004;
        public static final int list_bubble_item_me = 0x7f030005;
        public static final int notification_dialog = 0x7f030006;
        public static final int picker_item = 0x7f030007;
        public static final int recipient_item = 0x7f030008;
        public static final int thread_item = 0x7f030009;
    }
    public static final class menu {
        public static final int compose_menu = 0x7f0a0000;
        public static final int main_menu = 0x7f0a0001;
        public static final int message_item_menu = 0x7f0a0002;
        public static final int thread_item_menu = 0x7f0a0003;
        public static final int thread_menu = 0x7f0a0004;
    }
    public static final class string {
        public static final int PHONE_TYPE_HOME = 0x7f08004a;
        public static final int PHONE_TYPE_MOBILE = 0x7f080049;
        public static final int PHONE_TYPE_OTHER = 0x7f08004c;
        public static final int PHONE_TYPE_WORK = 0x7f08004b;
        public static final int all_threads = 0x7f080027;
        public static final int anonymous_recipient = 0x7f08001f;
        public static final int app_label = 0x7f080000;
        public static final int cannot_send_message = 0x7f08002c;
        public static final int cannot_send_message_reason = 0x7f08002d;
        public static final int close = 0x7f080014;
        public static final int compose_title = 0x7f080024;
        public static final int confirm_delete_all_conversations = 0x7f080032;
        public static final int confirm_delete_all_selected_conversations = 0x7f080033;
        public static final int confirm_delete_all_selected_messages = 0x7f080035;
        public static final int confirm_delete_conversation = 0x7f080031;
        public static final int confirm_delete_message = 0x7f080034;
        public static final int confirm_dialog_title = 0x7f080030;
        public static final int copy_message_text = 0x7f080022;
        public static final int delete = 0x7f080036;
        public static final int delete_message = 0x7f080020;
        public static final int delete_thread = 0x7f080021;
        public static final int delivery_header_title = 0x7f080037;
        public static final int delivery_toast_body = 0x7f080041;
        public static final int discard = 0x7f080026;
        public static final int discard_message = 0x7f080029;
        public static final int discard_message_reason = 0x7f08002a;
        public static final int dl_expired_notification = 0x7f080045;
        public static final int done = 0x7f080023;
        public static final int has_draft = 0x7f08001e;
        public static final int invalid_recipient_message = 0x7f08002b;
        public static final int label_go_key = 0x7f080003;
        public static final int label_next_key = 0x7f080004;
        public static final int label_send_key = 0x7f080005;
        public static final int menu_compose_new = 0x7f080018;
        public static final int menu_delete = 0x7f08001b;
        public static final int menu_delete_all = 0x7f08001a;
        public static final int menu_preferences = 0x7f080019;
        public static final int menu_undelivered_messages = 0x7f08001c;
        public static final int menu_view = 0x7f08001d;
        public static final int message_failed_body = 0x7f080047;
        public static final int message_option_copy = 0x7f08004f;
        public static final int message_option_delete = 0x7f080050;
        public static final int message_option_forward = 0x7f08004e;
        public static final int message_option_title = 0x7f08004d;
        public static final int message_queued = 0x7f080043;
        public static final int message_saved_as_draft = 0x7f08002e;
        public static final int message_send_failed_title = 0x7f080046;
        public static final int no = 0x7f080016;
        public static final int notification_failed_multiple_title = 0x7f080042;
        public static final int open = 0x7f080013;
        public static final int pick = 0x7f080012;
        public static final int pick_numbers_dialog = 0x7f080048;
        public static final int preferences_label = 0x7f080001;
        public static final int preferences_notification = 0x7f08000b;
        public static final int preferences_reshape = 0x7f080007;
        public static final int preferences_reshape_summary = 0x7f080008;
        public static final int preferences_rtl = 0x7f080009;
        public static final int preferences_rtl_summary = 0x7f08000a;
        public static final int preferences_slide_to_delete = 0x7f08000d;
        public static final int preferences_slide_to_delete_cat = 0x7f08000c;
        public static final int preferences_slide_to_delete_summary = 0x7f08000e;
        public static final int preferences_slide_to_delete_vibrate = 0x7f08000f;
        public static final int preferences_slide_to_delete_vibrate_summary = 0x7f080010;
        public static final int preferences_title = 0x7f080006;
        public static final int recipient_label = 0x7f08003f;
        public static final int send = 0x7f080011;
        public static final int send_generic_failure = 0x7f080052;
        public static final int send_no_service = 0x7f080053;
        public static final int send_null_pdu = 0x7f080054;
        public static final int send_radio_is_off = 0x7f080055;
        public static final int send_successful = 0x7f080051;
        public static final int set = 0x7f080017;
        public static final int status_failed = 0x7f08003c;
        public static final int status_label = 0x7f080040;
        public static final int status_none = 0x7f080038;
        public static final int status_pending = 0x7f080039;
        public static final int status_read = 0x7f08003a;
        public static final int status_received = 0x7f08003b;
        public static final int status_rejected = 0x7f08003e;
        public static final int status_unread = 0x7f08003d;
        public static final int to_hint = 0x7f080025;
        public static final int to_label = 0x7f08002f;
        public static final int type_to_compose_text_enter_to_send = 0x7f080028;
        public static final int unknown_sender = 0x7f080044;
        public static final int word_separators = 0x7f080002;
        public static final int yes = 0x7f080015;
    }
    public static final class style {
        public static final int Note = 0x7f09000a;
        public static final int badge = 0x7f090000;
        public static final int bubble = 0x7f090008;
        public static final int bubble_rtl = 0x7f090009;
        public static final int notifcation = 0x7f09000b;
        public static final int thread_address = 0x7f090001;
        public static final int thread_date = 0x7f090004;
        public static final int thread_title = 0x7f090003;
        public static final int thread_type = 0x7f090002;
        public static final int top_add_btn = 0x7f090006;
        public static final int top_back_btn = 0x7f090007;
        public static final int top_title = 0x7f090005;
    }
    public static final class xml {
        public static final int arabic = 0x7f050000;
        public static final int method = 0x7f050001;
        public static final int preference = 0x7f050002;
        public static final int qwerty = 0x7f050003;
        public static final int symbols = 0x7f050004;
        public static final int symbols_shift = 0x7f050005;
    }
}
