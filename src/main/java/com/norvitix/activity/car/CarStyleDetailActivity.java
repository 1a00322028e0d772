package com.norvitix.activity.car;

import android.os.Bundle;

import com.norvitix.activity.R;
import com.norvitix.activity.base.BaseFragmentActivity;
import com.norvitix.entity.AdviserBaoJia;
import com.norvitix.fragment.CarStyleDescriptionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 车款详情：承载 CarStyleDescriptionFragment，它从这里读取车款 id、类型和报价列表，
 * 从参数里读取 count。
 */
public class CarStyleDetailActivity extends BaseFragmentActivity {
    public int carId;
    public int type;
    public List<AdviserBaoJia> bajiaList = new ArrayList<AdviserBaoJia>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_style_detail);
        carId = getIntent().getIntExtra("carid", 0);
        type = getIntent().getIntExtra("type", 0);
        initActionBar(getIntent().getStringExtra("name"));

        CarStyleDescriptionFragment fragment = new CarStyleDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt("count", getIntent().getIntExtra("count", 0));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.car_style_detail_content, fragment).commit();
    }
}
