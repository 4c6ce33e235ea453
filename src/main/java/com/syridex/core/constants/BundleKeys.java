/*
 * Collects string key constants in one class so callers share one spelling for each key. No two
 * constants hold the same value. A new one must be checked against the existing strings, since a
 * duplicate would make two names indistinguishable to anything that compares by value.
 */
package com.syridex.core.constants;

/**
 * Every member is a static final String set from a literal, so each is a compile-time constant.
 * Java copies the value into every class that uses it, and changing a value needs those classes
 * recompiled as well.
 */
public class BundleKeys {

    public static final String TASK_ID = "task_id";

    /**
     * The value runs together as "appid" with no underscore, unlike the constant name. Code that
     * spells the key by hand must match it.
     */
    public static final String APP_ID = "appid";

    public static final String VERSION = "version";

    public static final String UTYPE = "utype";

    public static final String INDEX = "index";

    public static final String CATEGORY_ID = "category_id";

    /**
     * ID and EXTRA_ID are different strings, "id" and "extra_id", so a value stored under one is
     * not found under the other.
     */
    public static final String ID = "id";

    public static final String APP = "app";

    public static final String SHOW_ALBUMS = "show_albums";

    public static final String CN = "cn";

    public static final String TITLE = "title";

    public static final String TYPE = "type";

    public static final String SEND = "send";

    public static final String BUTTON = "button";

    public static final String IDENTITY = "identity";

    public static final String CAT = "cat";

    public static final String DIMEN = "dimen";

    public static final String URL = "url";

    public static final String AGE = "age";

    public static final String READ = "read";

    public static final String BINDER = "binder";

    /**
     * The EXTRA_ constants carry the "extra_" prefix in their values as well as their names, which
     * keeps them apart from plain keys such as "id", "type" or "login".
     */
    public static final String EXTRA_DATA = "extra_data";

    public static final String EXTRA_ID = "extra_id";

    public static final String EXTRA_TYPE = "extra_type";

    public static final String EXTRA_NAME = "extra_name";

    public static final String EXTRA_UNIT_ID = "extra_unit_id";

    public static final String EXTRA_BOOLEAN = "extra_boolean";

    public static final String EXTRA_LOGIN = "extra_login";

    public static final String EXTRA_SHOW_CHOOSE_IDENTITY = "extra_show_choose_identity";

    public static final String SCORE = "score";

    public static final String FROM = "from";

    /**
     * The value "selfinfo" has no underscore. The same holds for USER_INFO ("userinfo"), RAW_BOOK
     * ("rawbook"), OPEN_ID ("openid") and UNION_ID ("unionid").
     */
    public static final String SELF_INFO = "selfinfo";

    public static final String STU_PROFILE = "stu_profile";

    public static final String STARS = "stars";

    public static final String AVATAR = "avatar";

    public static final String BUY_AVATAR = "buy_avatar";

    public static final String UPDATE_INFO = "update_info";

    public static final String LOGIN = "login";
    public static final String LOGIN_TYPE = "login_type";
    public static final String QQ_LOGIN = "qq_login";
    public static final String WECHAT_LOGIN = "wechat_login";
    public static final String OPEN_ID = "openid";
    public static final String UNION_ID = "unionid";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String NAME = "name";
    public static final String PHOTO = "photo";
    public static final String SEX = "sex";


    public static final String MOBILE = "mobile";


    public static final String PASSWORD = "password";

    /**
     * The value is "newpwd", not "new_password", so any hand-written lookup must use this shorter
     * spelling.
     */
    public static final String NEW_PASSWORD = "newpwd";

    public static final String SMS_CODE = "sms_code";

    public static final String SIGNIN = "signin";

    public static final String SOUND_ON = "sound_on";
    public static final String MUSIC_ON = "music_on";
    public static final String LOCK_SCREEN = "lock_screen";

    public static final String USER_INFO = "userinfo";

    public static final String TIMEOUT = "timeout";

    public static final String GET_BOOK = "get_book";

    /**
     * This is the only value here with capital letters. String keys are case-sensitive, so
     * "quizdata" or "quiz_data" would be a different key.
     */
    public static final String QUIZ_DATA = "QuizData";

    public static final String CONFIG = "config";

    public static final String PLAN_MAP = "plan_map";
    public static final String PLAN_ID = "plan_id";

    public static final String RESOURCE_ID ="resource_id";

    public static final String LOGOUT = "logout";

    public static final String REASON = "reason";


    public static final String LEVEL = "level";

    public static final String STATE = "state";

    public static final String SCENE = "scene";


    public static final String RAW_BOOK = "rawbook";

    public static final String DONE_TASK = "done_task";

    public static final String TASK_DATA = "task_data";

    public static final String STEP_ID = "step_id";



    public static final String FOLDER_PATH = "folder_path";

    public static final String BOOK_PATH = "book_path";

    public static final String AUDIO_PATH = "audio_path";

    public static final String PLAN_STATUS = "plan_status";

    public static final String LISTEN = "listen";

    public static final String TRANSLATE = "translate";

    public static final String HIMI = "himi";

    public static final String KEEP = "keep";

    public static final String APP_INDEX = "app_index";

    public static final String PASSWORD_TYPE = "password_type";

    public static final String FORGET_PASSWORD = "forget_password";

    public static final String UPDATE_QUIZ_RESULT = "update_quiz_result";

    public static final String CAMPUS = "campus";

    public static final String STORY_LIST="story_list";
    public static final String STORY_DETAIL="story_detail";
    public static final String STORY_ALL_EPISODES="story_all_episodes";
    public static final String STORY_EPISODE_DETAIL="story_episode_detail";

    public static final String DISNEY_BOOK_LIST = "disney_book_list";
    public static final String DOWNLOAD_DISNEY_BOOK = "download_disney_book";
    public static final String DUBBING_INDEX = "dubbing_index";
    public static final String AUDIO_INDEX = "audio_index";
    public static final String DUBBING_DETAIL = "dubbing_detail";
    public static final String USER_DUBBING = "user_dubbing";
    public static final String GRADE_LEVEL = "grade_level";
    public static final String BEGIN_DISNEY_QUIZ = "begin_disney_quiz";
    public static final String RESET_PHOTO = "reset_photo";
    public static final String ALBUM_INDEX = "album_index";
    /**
     * The value is the single letter "p", which any other one-letter key would clash with.
     */
    public static final String PARAM_P = "p";
    public static final String SIGNUP_BETATEST = "signup_betatest";
    public static final String GUIDE_READING="guide_reading";

    public static final String DATE="date";
    public static final String CHECKIN="checkin";
    public static final String CHECKIN_DATE="checkin_date";
    public static final String CHECKIN_REWARDS_STATE="checkin_rewards_state";
    public static final String CHECKIN_DETAIL="checkin_detail";
    public static final String CHECKIN_RESULT = "checkin_result";
    public static final String CHECKIN_REWARD = "checkin_reward";
    public static final String USER_REWARDS = "user_rewards";
    public static final String PHOTO_ID="photo_id";
    public static final String DUB_TYPE = "dub_type";
    public static final String BIRTHDAY = "birthday";

    public static final String USER_PLAN_ID="user_plan_id";
    /**
     * STEP holds "step" and STEP_ID holds "step_id", so the two are separate keys despite the
     * shared stem.
     */
    public static final String STEP="step";
    //BOOK WORD
    public static final String WORD_BOOK_INDEX = "word_book_index";
    public static final String LEARNING_TYPE = "learning_type";
    public static final String WORD_INDEX = "word_index";
    public static final String LEARN_WORD_BOOK_CHAPTER = "learn_word_book_chapter";
    public static final String FINISH_WORD_BOOK_CHAPTER = "finish_word_book_chapter";

    public static final String EXTEND_DAYS = "extend_days";
    public static final String EXTEND_PLAN_TIME = "extend_plan_time";
    public static final String EXTEND_PLAN_STEP_TIME = "extend_plan_step_time";
    public static final String BACKGROUND_IMG = "background_img";

    public static final String BOOK = "book";
    public static final String COUNT = "count";

    public static final String AUTO_SIGNIN = "auto_signin";
    public static final String ACTION = "action";
    public static final String PRODUCT_ID = "product_id";
    public static final String PAY_TYPE = "pay_type";
    /**
     * Unlike the short lowercase words around it, this value is a dotted, namespace-style string,
     * so it can't share a value with the other keys.
     */
    public static final String ACTION_MAIN = "com.syridex.action.main";
    public static final String CONFIG_FREE_PLAY = "config_free_play";
    public static final String READ_DONE = "read_done";

}
