/*
 * Shows the banks loaded by BankListPresenter and hands the tapped one back to the caller.
 * initView creates the shared bankList, requests the list and binds BankAdapter to that same list.
 * onBankListLoaded reverses the received list, appends it and refreshes the adapter. Tapping a row
 * sets result code 2 with the bank's id and name as the banktype and bankname extras, then closes
 * the screen, and BackDepositActivitykt reads them in onActivityResult.
 */
package com.zalrarel.driver.kotlin.activity.user.deposit

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fendatix.base.model.BankModel
import com.fendatix.base.model.CommonListDataModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.base.BasePresenter
import com.fendatix.common.base.RxBaseActivity
import com.google.gson.Gson
import com.zalrarel.driver.R
import com.zalrarel.driver.app.App
import com.zalrarel.driver.presenter.kotlin.BankListPresenter
import com.zalrarel.driver.view.kotlin.BankListView
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlin.jvm.JvmStatic

class BankListActivitykt : RxBaseActivity(), BankListView {




    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            return Intent(App.getCoreApplication(), BankListActivitykt::class.java)
        }
    }
    override fun onBankListLoaded(model: CommonListDataModel<Any, BankModel>) {
        // The received list is reversed in place before it is appended, so [A, B, C] is shown as
        // C, B, A; each load adds its rows after any already present.
        Collections.reverse(model.list)
        bankList.addAll(model.list)
        adapter.notifyDataSetChanged()
    }

    override fun createPresenter(): BasePresenter? {
        return newPresenter()
    }

    override fun getLayoutId()  = R.layout.activity_bank_list_activitykt


    /**
     * createPresenter returns this instance, so the cast to BankListPresenter in initView holds.
     */
    protected fun newPresenter() : BankListPresenter {
        return BankListPresenter()
    }

    /**
     * Both are assigned in initView; the adapter holds this same list, so changing the list and
     * then notifying the adapter is how the rows change.
     */
    private lateinit var bankList :MutableList<BankModel>
    private lateinit var adapter:BankAdapter
    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        initView()
    }

    private fun initView() {
          bankList = ArrayList<BankModel>()
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = ""
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                finish()
            }
        })
        // The bank list request sends an empty parameter map, which Gson writes as {}.
        val itemParams = HashMap<String, Any>()
        val param = URLHelper.getBankList(Gson().toJson(itemParams))
        (presenter as BankListPresenter).loadBankList(param)
        adapter = BankAdapter(R.layout.item_bank_list, bankList)
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_bank)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                // position indexes bankList directly because the adapter shows that same list in
                // the same order.
                intent.putExtra("banktype", bankList[position].id)
                intent.putExtra("bankname",bankList[position].name)
                // Result code 2 is the value the caller checks before it reads these extras.
                setResult(2, intent)
                finish()
            }

        })
    }


    private class BankAdapter(layoutResId: Int, data: MutableList<BankModel>?) : BaseQuickAdapter<BankModel, BaseViewHolder>(layoutResId, data) {

        override fun convert(helper: BaseViewHolder, item: BankModel?) {

            // Each row shows only the bank's name; the id travels only through the click result.
            helper.setText(R.id.txt_bank_name, item?.name)
        }
    }

}
