package com.talvifen.owner.ui.me;

/** Change an after-sales request: the apply form, stored over the order's request. */
public class AfterSalesModifyActivity extends AfterSalesApplyActivity {
	@Override
	protected String title() {
		return "修改申请";
	}

	@Override
	protected String url() {
		return "http://api.example/qpi/rest/goodsModuleInfo/modifyTbgAfterSale";
	}
}
