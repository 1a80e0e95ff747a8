package com.telbevik.bukerpxelite;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int carbon=0x7f020000;
        public static final int ic_action_search=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int ic_launcher2=0x7f020003;
        public static final int metal_bacdrop=0x7f020004;
    }
    public static final class id {
        public static final int RelativeLayout1=0x7f080000;
        public static final int exitMenu=0x7f080012;
        public static final int ftpTxt=0x7f08000a;
        public static final int htTxt=0x7f08000c;
        public static final int imageView1=0x7f080001;
        public static final int ipAddressTxt=0x7f080004;
        public static final int menu_settings=0x7f080013;
        public static final int popupCancelBut=0x7f080010;
        public static final int pxeTxt=0x7f080008;
        public static final int pxefileEditTextd=0x7f08000f;
        public static final int saveTFTP=0x7f080011;
        public static final int scrollView1=0x7f080002;
        public static final int sdCardPathSpinner=0x7f08000d;
        public static final int sdCardTxt=0x7f080006;
        public static final int textView1=0x7f080005;
        public static final int textView2=0x7f08000e;
        public static final int textView3=0x7f080009;
        public static final int textView4=0x7f08000b;
        public static final int textView9=0x7f080007;
        public static final int tglBtn=0x7f080003;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int popup=0x7f030001;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
        public static final int activity_settings=0x7f070001;
    }
    public static final class raw {
        public static final int bukerpxelite=0x7f040000;
        public static final int dnsmasq=0x7f040001;
        public static final int ltsp=0x7f040002;
        public static final int tftpd=0x7f040003;
        public static final int udpsvd=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int cancelBut=0x7f050006;
        public static final int ftp_path=0x7f050009;
        public static final int ftppath=0x7f050008;
        public static final int hello_world=0x7f05000b;
        public static final int httpPath=0x7f05000a;
        public static final int ipaddressStr=0x7f050005;
        public static final int menu_settings=0x7f050001;
        public static final int pxe_file=0x7f050007;
        public static final int save_button=0x7f050003;
        public static final int sdcardTxtLoc=0x7f050004;
        public static final int tftp_folder=0x7f05000d;
        public static final int title_activity_main=0x7f050002;
        public static final int title_activity_settings=0x7f05000c;
        public static final int txt_click_tftp=0x7f05000e;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
