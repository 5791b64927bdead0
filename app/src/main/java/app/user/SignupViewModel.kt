/*
 * Holds signup profile fields in a ViewModel; gender and age start at -1.
 */
package app.user

import androidx.lifecycle.ViewModel

/**
 *    *** 회원 프로필 정보
 **/
class SignupViewModel : ViewModel() {
    var uid : String = ""
    var email : String = ""
    var nick : String = ""
    var atype : Int = 0
    var gender : Int = -1
    var age : Int = -1
}
