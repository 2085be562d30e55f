/*
 * Shows the same saved recordings as a plain pick list: tapping a row returns that row's display
 * position to the calling screen and closes this one. onCreate loads the list through SPUtil and
 * reverses it for display, as the management screen does. A tap on a row whose file no longer
 * exists removes the row and saves the list back in stored order instead of returning. Select-all
 * and delete are disabled, the bottom bar is hidden, and no listeners are attached to them here.
 */
package com.ixreno.myvoicechange;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.StatusBarUtils;
import com.ixreno.myvoicechange.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ItemListActivity_vc extends AppCompatActivity {
    private Button allSelectBtn, editBtn, delBtn;
    private ImageView mBackIV;
    private ListView itemListView;
    private TextView titleTextView;
    private ConstraintLayout linearLayoutBottom;
    private List<DataHolder> dataList;
    private SPUtil spUtil;
    private ListitemAdapter_vc adapter;
    private boolean inEditStatus = false;
    // 被选中的item，供改名用
    String fileName;

    int selectPosition;
    private Iterator<DataHolder> it;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_item_list_vc);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.my_blue);
        allSelectBtn = (Button) findViewById(R.id.all_select_btn_vc);
        delBtn = (Button) findViewById(R.id.del_btn_vc);
        itemListView = (ListView) findViewById(R.id.item_list_vc);
        titleTextView = (TextView) findViewById(R.id.title_vc);
        linearLayoutBottom = (ConstraintLayout) findViewById(R.id.bottom_linearLayout_vc);
        mBackIV = (ImageView) findViewById(R.id.back_vc);
        // 返回按钮设置监听器
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 正常模式下隐藏底部的操作按钮们
        if (!inEditStatus) {
            linearLayoutBottom.setVisibility(View.GONE);
        }

        allSelectBtn.setEnabled(false);
        delBtn.setEnabled(false);

        spUtil = new SPUtil(this, "recorder");
        dataList = spUtil.getData();

        if (dataList == null || dataList.isEmpty()) {
            // 没有记录，就直接为空即可
            Utils.popShortShow(this, "暂无录音记录~");
            // An empty list is created so that the adapter gets a list rather than null.
            dataList = new ArrayList<>();
        } else {
            for (DataHolder d : dataList) {
                d.setCheckShow(false); // 明确一定不显示左侧的选择框
            }
            Collections.reverse(dataList); // 改变原始集合元素的顺序 反转新加元素顺序
        }
        // 填充数据列表
        adapter = new ListitemAdapter_vc(this, dataList);
        itemListView.setAdapter(adapter);

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 多次点击了
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // 判断文件是否存在 - 非常重要，否则列表无法播放！！！
                File file = new File(dataList.get(position).getAbs_path());
                // A missing file is removed and the list is saved by reversing and reversing back,
                // which keeps stored order for SPUtil and display order for positions; the screen
                // stays open.
                if (!file.exists()) {
                    Utils.popLongShow(ItemListActivity_vc.this, "请注意：该文件已不存在，已从列表移除");
                    dataList.remove(position);
                    adapter.notifyDataSetChanged();
                    Collections.reverse(dataList); // 反转集合元素的顺序  -- 保存
                    spUtil.setData(dataList);
                    Collections.reverse(dataList); // 反转集合元素的顺序  -- 显示
                    spUtil.setNeedFreshConfig(true);
                    return;
                }
                // 返回所选位置给调用方
                Intent intent = new Intent();
                // The position goes back in a bundle under data_return with the key musicPosition,
                // the same keys ItemListActivity uses when it sets its result.
                Bundle bundle = new Bundle();
                bundle.putInt("musicPosition", position);
                intent.putExtra("data_return", bundle);
                setResult(RESULT_OK, intent);
                // Finishing right after setResult hands the chosen position to the caller.
                finish();

            }
        });
    }

}
