/*
 * Binds CarModel items into rows that each show one car picture: the remote carImage through
 * ImageLoaderUtil when it is present, otherwise the launcher icon.
 */
package com.fendatix.evpop.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fendatix.base.model.CarModel;
import com.fendatix.common.adapter.SuperAdapter;
import com.fendatix.common.adapter.internal.SuperViewHolder;
import com.fendatix.common.utils.android.ImageLoaderUtil;
import com.fendatix.evpop.R;

import java.util.List;

public class CarImageAdapter extends SuperAdapter<CarModel> {

	private Context context;
	private List<CarModel> models;

	/**
	 * The context is kept for the image loader and resource lookups; the list goes straight to
	 * SuperAdapter.
	 */
	public CarImageAdapter(Context context, List<CarModel> models, int layoutResId) {
		super(context, models, layoutResId);
		this.context = context;
	}

	@Override
	public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, CarModel item) {
		bindCar(holder, viewType, layoutPosition, item);
	}

	public void bindCar(SuperViewHolder holder, int viewType, int layoutPosition, CarModel model){
		if (model != null) {
			ImageView imageView = holder.getView(R.id.id_img);
			if (!TextUtils.isEmpty(model.carImage)) {
				ImageLoaderUtil.getInstance(context).displayImage(imageView, model.carImage);
			} else {
				// An empty or null carImage falls back to ic_launcher, so a reused row never keeps
				// the previous car's picture.
				imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
			}
		}
	}
}
