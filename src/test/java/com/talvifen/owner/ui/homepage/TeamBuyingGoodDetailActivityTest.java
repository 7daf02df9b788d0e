package com.talvifen.owner.ui.homepage;

import static com.talvifen.activity.MallActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvifen.AppTest;
import com.talvifen.model.OFile;
import com.talvifen.owner.ui.me.ImageBrowserActivity;
import com.talvifen.util.PublicFunction;
import com.velmetec.xjwyowner.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import backend.Store;

public class TeamBuyingGoodDetailActivityTest extends AppTest {
    /** A team-buy's detail; favourite on, then off; its picture opens the browser; buy opens the order form for this goods. */
    @Test
    @SuppressWarnings("unchecked")
    public void detailFavouriteAndBuy() {
        PublicFunction.setPrefString("userId", "u1");
        PublicFunction.setPrefString("userAccount", "13800000001");
        TeamBuyingGoodDetailActivity a = Robolectric.buildActivity(TeamBuyingGoodDetailActivity.class,
                new Intent().putExtra("goodsId", "tg1")).setup().get();
        TextView name = a.findViewById(R.id.teambuyname);
        await(() -> "双人火锅套餐".equals(name.getText().toString()));
        await(() -> name.getHeight() > 0 && a.findViewById(R.id.btn_buy).getHeight() > 0); // the detail and its buy button are shown
        a.findViewById(R.id.save).performClick();
        await(() -> "添加收藏成功".equals(toast())); // the second tap comes after the app has taken the first one
        assertEquals(1, Store.where("favorites", "goodsId", "tg1").size());
        a.findViewById(R.id.save).performClick();
        await(() -> "取消收藏成功".equals(toast()));
        assertEquals(0, Store.where("favorites", "goodsId", "tg1").size());

        a.findViewById(R.id.image).performClick(); // the top picture opens the image browser
        Intent photos = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals("http://owner-service.example/qpi/upload/tb/hotpot.jpg",
                ((List<OFile>) photos.getSerializableExtra("photos")).get(0).getFilePath());

        a.findViewById(R.id.btn_buy).performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(TeamBuyingPayActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("88", buy.getStringExtra("GoodsPrice"));
    }
}
