package com.iflytek.http.protocol.uploadscript;

/** What a recorded work's upload says of its script (the first-commit callers pass it through only). */
public class UploadScriptParam {
}
