// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk.auth): the code only
// declares fields of this type.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
