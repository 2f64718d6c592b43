/*
 * Reuses IndentFragment's order list and changes only the fetch address and the screen opened on
 * tap.
 */
package com.example.fragment;

import com.example.activity.SuccessActivity;
import com.example.utils.Address;

/**
 * 已完成的订单
 */
public class SuccessFragment extends IndentFragment {

	@Override
	protected String url() {
		return Address.ORDERFINSH;
	}

	@Override
	protected Class<?> details() {
		return SuccessActivity.class;
	}
}
