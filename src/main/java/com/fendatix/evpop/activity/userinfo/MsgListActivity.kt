/*
 * Shows the user's messages as a paged list, with a toolbar action that deletes them all and a tap
 * that opens one message. Each request is a map that URLHelper builds from Gson-serialized
 * parameters and hands to MsgListPresenter. The presenter answers through MsgListView callbacks
 * such as setTotalPage and onDeleteMsgSuccess. init wires the toolbar and then starts the first
 * load.
 */
package com.fendatix.evpop.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.fendatix.base.activity.RxLceeListActivity
import com.fendatix.base.model.CommonDataModel
import com.fendatix.base.model.MsgModel
import com.fendatix.base.support.helper.URLHelper
import com.fendatix.common.adapter.SuperAdapter
import com.fendatix.common.base.BasePresenter
import com.fendatix.evpop.R
import com.fendatix.evpop.adapter.MsgListAdapter
import com.fendatix.evpop.app.App
import com.fendatix.evpop.presenter.userinfo.MsgListPresenter
import com.fendatix.evpop.util.toast
import com.fendatix.evpop.view.userinfo.MsgListView
import com.google.gson.Gson

class MsgListActivity : RxLceeListActivity<MsgModel, MsgListView, MsgListPresenter>(), MsgListView {
    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    override fun getAdapter(list: MutableList<MsgModel>?): SuperAdapter<MsgModel>? {
        return MsgListAdapter(viewContext, list, R.layout.recycler_item_msg_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_msg_list_layout
    }

    protected fun newPresenter(): MsgListPresenter {
        return MsgListPresenter();
    }

    /**
     * Passes the page count that the presenter reports on to the base list's paging limit.
     */
    override fun setTotalPage(page: Int) {
        setMaxPage(page);
    }

    /**
     * The map getter runs here, so the request carries whatever currentPage holds at the moment of
     * this call.
     */
    override fun loadData(pullToRefresh: Boolean) {
        presenter.getMsgList(pullToRefresh, map)
    }

    override fun getEmptyMessage(): String {
        return getStringResource(R.string.have_no_message)
    }

    override fun getEmptyImage(): Int {
        return R.mipmap.icon_gray_website_letter
    }

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        findViewById<AppCompatImageView>(R.id.id_toolbar_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        findViewById<AppCompatTextView>(R.id.id_toolbar_title).text = getStringResource(R.string.message)
        mTxtRight = findViewById<AppCompatTextView>(R.id.id_toolbar_right)
        mTxtRight.text = getStringResource(R.string.delete_all)
        mTxtRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showDeleteDialog()
            }

        })
        // The first fetch runs last, once the toolbar views and their listeners are set up.
        firstLoad()
    }

    /**
     * The first load is a plain load of the current page, not a pull-to-refresh.
     */
    override fun firstLoad() {
        loadData(false)
    }

    /**
     * Assigned in init, so reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mTxtRight: AppCompatTextView;

    private fun showDeleteDialog() {
        MaterialDialog.Builder(this).title(getStringResource(R.string.prompt))
                .content(getStringResource(R.string.delete_all_message_content))
                .positiveText(getStringResource(R.string.sure))
                .negativeText(getStringResource(R.string.cancel))
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    if (adapter == null || adapter.list == null || adapter.list?.size == 0) {
                        toast(this, getStringResource(R.string.have_no_message))
                    } else
                        presenter.deleteAllMsg(deleteMap)
                }).build().show();
    }

    /**
     * The page size is fixed at 10; for example, with currentPage 2 the JSON holds pageNo 2 and
     * pageSize 10, in whatever key order the HashMap gives.
     */
    private val map: HashMap<String, Any>
        private get() {
            val params = hashMapOf<String, Any>(
                "pageNo" to currentPage,
                "pageSize" to 10
            )
            return URLHelper.getMsgList(Gson().toJson(params))
        }

    private fun getReadMap(messageId: Long): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["messageId"] = messageId
        return URLHelper.readMsg(Gson().toJson(params))
    }

    /**
     * The delete-all request serializes an empty map to "{}", so it names no message ids.
     */
    private val deleteMap: HashMap<String, Any>
        private get() {
            val params = HashMap<String, Any>()
            return URLHelper.deleteMsg(Gson().toJson(params))
        }

    override fun onItemClick(itemView: View, viewType: Int, position: Int) {
        super.onItemClick(itemView, viewType, position)
        val data = adapter?.getItem(position);
        if (data != null) {
            startActivity(MsgDetailActivity.newIntent(data));
            // An unread message is marked as read locally and on the server
            if (data.status == "0") {
                // The row is re-read by position and changed only if the list still holds the
                // tapped item. Its status goes from "0" to "1" and the row is replaced before the
                // read request is sent.
                val list = adapter.list
                if (list!=null && list.contains(data)) {
                    val model = list!![position]
                    model.status = "1"
                    adapter.set(position, model);
                    presenter.readMsg(getReadMap(data.id));
                }
            }
        }
    }

    override fun onDeleteMsgSuccess(model: CommonDataModel<*>) {
        // Empties the local list without reloading it from the server.
        adapter.clear()

    }

    companion object {
        @JvmStatic
        fun newIntent(): Intent {
            // The intent is built on the application context, so a caller needs no activity to
            // create it.
            return Intent(App.getCoreApplication(), MsgListActivity::class.java);
        }
    }
}
