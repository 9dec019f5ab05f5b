package com.example.ww_ali_auth.model;

/** One extra view the Dart side asks to put on the sign-in page. */
public class CustomViewBlock {
}
