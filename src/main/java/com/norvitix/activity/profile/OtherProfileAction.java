package com.norvitix.activity.profile;

/**
 * @function 其他用户的个人中心页面
 */
public class OtherProfileAction extends MyProfileAction {

}
