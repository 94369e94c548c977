/*
 * Builds the fixed catalogue of full-screen background choices: image backgrounds backed by
 * drawable resources, then plain color backgrounds given as hex strings. Each entry is tagged
 * BG_FULL and carries a numeric id.
 */
package app.helper;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.BgImageScene;
import com.dream.era.countdown.model.ImageBean;

import java.util.ArrayList;
import java.util.List;

public class ImageBeanProvider {
    /**
     * A new ArrayList is built on each call, so callers may sort or edit the result without
     * affecting the next call. Entries keep the order in which they are added, images first.
     */
    public static List<ImageBean> getBackgroundImages() {
        ArrayList<ImageBean> imageBeans = new ArrayList<>();
        // The id given here is the value the bean carries and is not derived from the drawable
        // name, as this entry shows with id 10008 and drawable suffix 1.
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10008, R.drawable.xargbee_backgrounds_full_1));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10000, R.drawable.xargbee_backgrounds_full_10000));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10001, R.drawable.xargbee_backgrounds_full_10001));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10002, R.drawable.xargbee_backgrounds_full_10002));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10003, R.drawable.xargbee_backgrounds_full_10003));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10004, R.drawable.xargbee_backgrounds_full_10004));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10005, R.drawable.xargbee_backgrounds_full_10005));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10006, R.drawable.xargbee_backgrounds_full_10006));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10007, R.drawable.xargbee_backgrounds_full_10007));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10010, R.drawable.xargbee_backgrounds_full_10010));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10012, R.drawable.xargbee_backgrounds_full_10012));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10014, R.drawable.xargbee_backgrounds_full_10014));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10015, R.drawable.xargbee_backgrounds_full_10015));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10016, R.drawable.xargbee_backgrounds_full_10016));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10017, R.drawable.xargbee_backgrounds_full_10017));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 10030, R.drawable.xargbee_backgrounds_full_10030));


        // Color entries use the constructor that takes a string instead of a resource id. Their
        // ids fall in 201xx, apart from the image ids above.
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20101, "#C19BD1"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20102, "#A7D9CE"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20103, "#00B38C"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20104, "#5480DE"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20105, "#7489B5"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20106, "#D9B6D6"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20107, "#C6F5C9"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20108, "#D48881"));
        imageBeans.add(new ImageBean(BgImageScene.BG_FULL, 20109, "#997429"));


        return imageBeans;
    }
}
