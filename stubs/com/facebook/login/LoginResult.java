// Stand-in for the Facebook SDK's sign-in result (a sign-in service is not rebuilt): the signed-in
// account is the current AccessToken.
package com.facebook.login;

public class LoginResult {
}
