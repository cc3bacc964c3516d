package com.iflytek.http.protocol.uploadscript;

/** What a recorded work's upload says of its script (its callers only pass it through). */
public class UploadScriptParam {
}
