package com.tencent.weibo.oauthv1;

// SKELETON: to be written (issue 4)
public class OAuthV1 implements java.io.Serializable {
}
