/*
 * Collects bank account details for a deposit return and submits them through AccountPresenter.
 * The bank is picked by starting BankListActivitykt with request code 1. Its result sets bankType,
 * shows the bank name and shows or hides the other-bank inputs. Submit checks the visible fields
 * and the chosen bank, then builds a JSON parameter map and hands it to the presenter, whose
 * outcome arrives in onReturnDepositSuccess. bankType is the one piece of state shared by the
 * result handler, the checks and the parameter building.
 */
package com.zalrarel.driver.kotlin.activity.user.deposit

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.base.BasePresenter
import com.fendatix.common.base.RxBaseActivity
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.userinfo.AccountPresenter
import com.zalrarel.driver.util.ToastUtils
import com.zalrarel.driver.view.userinfo.AccountView
import java.util.HashMap
import kotlin.jvm.JvmStatic

class BackDepositActivitykt : RxBaseActivity(), AccountView {

    /**
     * -1 means no bank has been chosen yet; submit refuses to go on while it holds -1, and
     * onActivityResult replaces it with the picked bank's id.
     */
    private var bankType: Long? = -1

    override fun createPresenter(): BasePresenter? {
        return newPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_back_deposit_activitykt
    }


    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }


    companion object {
        @JvmStatic
        fun newIntent(): Intent {
             return Intent(App.getCoreApplication(), BackDepositActivitykt::class.java)
        }
    }

    /**
     * createPresenter returns this instance, which is why the submit handler can cast presenter to
     * AccountPresenter.
     */
    protected fun newPresenter() : AccountPresenter {
        return AccountPresenter()
    }

    private fun initView(){
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<LinearLayout>(R.id.layout_help_center).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Started with request code 1 so onActivityResult can tell this result apart.
                val intent = BankListActivitykt.newIntent()
                startActivityForResult(intent, 1)
            }
        })

        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // The other-bank name is required only while its layout is visible, which
                // onActivityResult sets when the returned bank name is empty.
                if (findViewById<LinearLayout>(R.id.layout_other).visibility == View.VISIBLE){
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_otherBank).text.toString())){
                        ToastUtils.showToast(this@BackDepositActivitykt, "")
                        return
                    }
                }
                // Account number, a chosen bank (bankType not -1) and account name are all
                // required; if any one is missing, a toast is shown and no request is sent.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edit_account).text.toString())
                    || bankType == -1L || TextUtils.isEmpty(findViewById<EditText>(R.id.edit_name).text.toString())){
                    ToastUtils.showToast(this@BackDepositActivitykt,"")
                    return
                }
                (presenter as AccountPresenter).submitDepositReturn(buildDepositParams())
            }
        })

    }

    // Request code 1 opens the bank list; result code 2 carries the chosen bank
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 2 && data != null && data.extras != null){
            val typeStr = data.getStringExtra("banktype")
            // parseLong throws NumberFormatException if the extra is null or not numeric.
            this.bankType = java.lang.Long.parseLong(typeStr)
            findViewById<TextView>(R.id.txt_bank).text = data.getStringExtra("bankname")
            // An empty bank name shows both the other-bank include and its input layout, and any
            // other name hides them; while hidden, buildDepositParams leaves bankName out.
            if (data.getStringExtra("bankname") == ""){
                findViewById<View>(R.id.include_other).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_other).visibility = View.VISIBLE
            }else{
                findViewById<View>(R.id.include_other).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_other).visibility = View.GONE
            }
        }
    }



    override fun onReturnDepositSuccess(model: CommonDataModel<*>?) {
        // On success the message is shown and the screen closes; otherwise only the message is
        // shown, so the form stays open for another try.
        if (model != null && model.success){
            ToastUtils.showToast(this,model.message)
            finish()
        }else{
            ToastUtils.showToast(this,model?.message!!)
        }
    }



    /**
     * Puts mode 0, the account number, bankType and the account name in the map, plus bankName
     * only when the other-bank layout is visible. Gson serializes the map and
     * URLHelper.depositReturn turns it into the map the presenter receives. Example: account 123,
     * bankType 5 and name A give {"mode":0,"bankNo":"123","bankType":5,"accountName":"A"}.
     */
    private fun buildDepositParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["mode"] = 0
        params["bankNo"] = findViewById<EditText>(R.id.edit_account).text.toString()
        // Reached only after the submit check has turned away -1, so the id of the picked bank is
        // what gets sent.
        params["bankType"] = bankType!!
        params["accountName"] = findViewById<EditText>(R.id.edit_name).text.toString()
        // The 'other' bank entry is named by the user in the other-bank field.
        if (findViewById<LinearLayout>(R.id.layout_other).visibility == View.VISIBLE) {
            params["bankName"] = findViewById<EditText>(R.id.edit_otherBank).text.toString()
        }
        return URLHelper.depositReturn(Gson().toJson(params))
    }

}
