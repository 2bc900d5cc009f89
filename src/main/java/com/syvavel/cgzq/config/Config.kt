/*
 * Groups the app's shared constants in nested objects: server URLs, event names, state and action
 * codes, preference keys, ad unit ids and task ids. Fields declared var can be reassigned at
 * runtime, and every reader then sees the new value. Fields declared const or val stay fixed.
 */
package com.syvavel.cgzq.config

object Config {


    object NETWORK {
        /**
         * Each URL is read once, when NETWORK is first used. If no system property of that name is
         * set, the literal default is used.
         */
        val BASE_URL = System.getProperty("cgzq.base_url", "https://www.app-server.example/cgzq/")
        val CHECK_URL = System.getProperty("cgzq.check_url", "https://www.app-server.example/appsystem/")
    }

    object PAGE {
        val PAGESIZE = 10
    }

    object EVENT {
        var OPEN = "open_app"
        var SHOW_SPLASH_AD = "show_splash_ad"
        var SHOW_RECV_GOLD = "show_recv_gold"
        var SHOW_ANSWER_FINISH = "show_answer_finish"
        var SHOW_SIGN_VEDIO = "show_sign_vedio"
    }

    /**
     * Global mutable switches that stay false until some code sets them.
     */
    var showAd = false
    var showProduct = false

    object BATTLE_STATUS {
        val READY = 0
        val MATCHING = 1
        val RAND_USER = 2
        val MATCHED = 3
        val SEND_PREPARE = 4
        /**
         * PREPARE is an alias of SEND_PREPARE. Both equal 4, so a when expression cannot tell them
         * apart.
         */
        val PREPARE = SEND_PREPARE
        val ANSWER_PREPARE = 5
        val ANSWERING = 6
        val REST = 7
        val FINISH = 8
    }

    object FRIEND_BATTLE_STATUS {
        const val WAIT = 0
        const val SENDING = 1
        const val ANSWER = 2
        const val REST = 3
        const val ALL_FINISH = 4
        const val TIMEOUT = 5
    }

    /**
     * Each action code equals the status it leads to. For example, ACTION_TO_REST is 3 and REST is
     * 3.
     */
    object FRIEND_BATTLE_ACTION {
        const val ACTION_TO_SENDING = 1
        const val ACTION_TO_ANSWER = 2
        const val ACTION_TO_REST = 3
        const val ACTION_TO_ALL_FINISH = 4
        const val ACTION_TO_TIMIEOUT = 5
    }

    object SOUND {
        val ANSWER_RIGHT = 1
        val ANSWER_WRONG = 2
    }

    object RESP {
        val OK = 0
        var ERROR = 1
        var NO_MORE = 2
        /**
         * ENERGY_EMPTY has the same value as ERROR, so a response code of 1 matches both.
         */
        var ENERGY_EMPTY = 1
    }

    object BATTLE {
        var MAX_QUERSTION_IN_BATTLE = 10
    }

    object QUESTION {
        var MAX_QUERSTION_IN_SJDT = 10
    }

    object INTENT {
        val CATEGORY_DATA = "category_data"
        val TOKEN = "token"
    }

    object LOGIN {
        /**
         * WECHAT and QQ both hold 1, so comparing against either one gives the same result.
         */
        var WECHAT = 1
        var QQ = 1
    }

    /**
     * Preference keys. SHOW_YHXZ is the flag that AppApplication reads to decide whether to run
     * its deferred init().
     */
    object SHAREDATA {
        val SHOW_YHXZ = "SHOW_YHXZ"
        val YINXIAO = "YINXIAO"
        val IS_GUIDE_DATI = "GUIDE_DATI"
        var KEY_PUSH_DEV_TOKEN = "PUSH_DEV_TOKEN"
        var KEY_LAUNCH_TIMES = "KEY_LAUNCH_TIMES"
    }

    object PATH {
        val SHARE_IMG_PATH = "/tnwz/"
        val SHARE_IMG_NAME = "share.png"
        val SHARE_URL = NETWORK.BASE_URL
    }

    object TTA {
        var APP_ID = "YOUR_TT_APP_ID"
        var FULL_AD = "YOUR_FULL_AD_ID"

        var RECV_GOLD = "YOUR_RECV_GOLD_AD_ID"

        var CHECK_SPLASH_ID = "YOUR_CHECK_SPLASH_AD_ID" //核审开屏广告

        var CHECK_DOUBLE = "YOUR_CHECK_DOUBLE_AD_ID" //核审双倍领取
        var CHECK_DAY_SIGN = "YOUR_CHECK_DAY_SIGN_AD_ID" //核审我的->未签到 话费红包显示
        var CHECK_REWARD = "YOUR_CHECK_REWARD_AD_ID"

        var TASK_CHECK = "YOUR_TASK_CHECK_AD_ID"
        var TASK_GUIDE1 = "YOUR_TASK_GUIDE1_AD_ID"
        var TASK_GUIDE2 = "YOUR_TASK_GUIDE2_AD_ID"

    }

    object Task {
        /**
         * Ids are not listed in numeric order, since 22 comes after 25. The set also has gaps, so
         * code must not assume a contiguous range.
         */
        const val TASK_ID_SIGN_DIDE = -1

        const val TASK_ID_FIRST_LOGIN = 1

        const val TASK_ID_WATCH_AD = 3
        const val TASK_ID_BINDING = 2

        const val TASK_ID_ANSWER_TOTAL_TARGET = 4

        const val TASK_ID_ANSWER_TARGET1 = 5
        const val TASK_ID_ANSWER_TARGET2 = 6
        const val TASK_ID_ANSWER_TARGET3 = 7

        const val TASK_ID_INVITE1 = 8
        const val TASK_ID_INVITE2 = 9
        const val TASK_ID_INVITE3 = 10
        const val TASK_ID_INVITE4 = 11
        const val TASK_ID_INVITE5 = 12

        const val TASK_ID_SHARE_APP = 13
        const val TASK_ID_FIRST_SIGN = 14
        const val TASK_ID_CON_SIGN_CONTINUE_1 = 15
        const val TASK_ID_CON_SIGN_CONTINUE_2 = 16
        const val TASK_ID_TOTAL_GOLD_1 = 17
        const val TASK_ID_TOTAL_GOLD_2 = 18
        const val TASK_ID_TOTAL_GOLD_3 = 19

        const val TASK_ID_WRITE_INVITE = 20

        const val TASK_ID_FIRST_GET_CASH = 21

        const val TASK_ID_ANSWER_DAY_TARGET1 = 23
        const val TASK_ID_ANSWER_DAY_TARGET2 = 24
        const val TASK_ID_ANSWER_DAY_TARGET3 = 25

        const val TASK_ID_SLOT = 22

        const val TASK_ID_GET_RAND_GOLD = 99
        const val TASK_ID_DOUBLE_SJDT = 101


        const val TASK_ID_NEW_USER_REDPACKET =  102

    }

}
