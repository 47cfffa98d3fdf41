package com.fendatix.evpop.util

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

/**
 * Uses the receiving activity as context and always the short duration.
 */
fun AppCompatActivity.toast(msg:String){
    Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
}

/**
 * The same short toast, for callers that name the context.
 */
fun toast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
