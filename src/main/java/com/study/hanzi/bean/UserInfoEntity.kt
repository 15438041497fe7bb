package com.study.hanzi.bean

/** userSex: -1 not set, 1 男, any other value 女. */
class UserInfoEntity(val data: Data?) {
    /**
     * Filled by Gson from the user/login and user/update answers.
     */
    class Data(val userId: String, val userNickName: String, val userSex: Int)
}
