package com.midazo.ibet567

class UserEntity {
    // the login answer, as Gson reads it
    class MineUserInfo(val code: String, val msg: String, val data: Data)

    class Data(val useracc: String, val password: String, val session_id: String, val user_id: String)
}
