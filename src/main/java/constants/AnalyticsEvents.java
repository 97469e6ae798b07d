package constants;

/**
 * Analytics event names, the remote ad flag key, and the file names in the storage folder.
 */
public class AnalyticsEvents {
    public static final String APP_START = "app_start";
    public static final String SCREEN_VIEW = "screen_view";
    public static final String SELECT_CONTENT = "select_content";
    public static final String BUTTON_CLICK = "button_click";
    public static final String RECENT_OPEN = "recent_open";
    public static final String TITLE_SCREEN = "title_screen";
    public static final String PHOTO_SELECTED = "photo_selected";
    public static final String NEW_USER_IMAGE_CROP = "new_user_image_crop";
    public static final String CHARACTER_FEATURES = "character_features";
    public static final String TEMPLATE_SELECTED = "template_selected";
    public static final String REWARDED_AD_SHOW = "rewarded_ad_show";
    public static final String RATE_YES_CLICK = "rate_yes_click";
    public static final String RATE_NO_CLICK = "rate_no_click";

    public static final String ONBOARDING_PAGE_PREFIX = "onboarding_page_";
    public static final String ONBOARDING_FINISH = "onboarding_finish";
    public static final String ONBOARDING_COMPLETE = "onboarding_complete";

    public static final String EVENT_TEMPLATE_SELECTED = "template_opened";
    public static final String EVENT_FEATURES_OPENED = "features_opened";
    public static final String EVENT_PLAYBACK_STARTED = "playback_started";
    public static final String EVENT_RECORD_STARTED = "record_started";
    public static final String EVENT_RECORD_STOPPED = "record_stopped";
    public static final String EVENT_SHARE = "share";
    public static final String EVENT_TEETH_TOGGLE = "teeth_toggle";
    public static final String EVENT_HEAD_MOVEMENT = "head_movement";
    public static final String MASK_SELECTED = "mask_selected";

    public static final String BUY_PREMIUM_ENABLE = "buy_premium_enable";
    public static final String PREMIUM_MASK_USED = "premium_mask_used";
    public static final String PREMIUM_VOICE_USED = "premium_voice_used";
    public static final String PREMIUM_VIDEO_SHARE_USED = "premium_video_share_used";
    public static final String SUBSCRIBED = "subscribed";
    /** "from" extra of the premium screen when MainActivity opens it. */
    public static final String PREMIUM_FROM_MAIN = "main";

    /** Remote config key: the main screen's banner loads only when it is "1". */
    public static final String REMOTE_AD_FLAG = "main_banner_ad";

    /** Microphone recording (WAV), copied over soundFileName when recording stops. */
    public static final String recordFileName = "record.wav";
    /** The voice that plays: the last recording, or a copy of assets/resources/sound.mp3. */
    public static final String soundFileName = "sound.wav";
    /** The stream written while the voice plays with pitch (WAV); the video's sound track. */
    public static final String renderFileName = "render.wav";
    /** Sharing needs the render file, so the voice must have been played first. */
    public static final String SOURCE_VIDEO_FILE = renderFileName;
    public static final String OUTPUT_VIDEO_FILE = "talking_pet.mp4";
}
