/*
 * Shows the recordings saved under the "recorder" preferences as a list. The user can play,
 * rename, share, delete or pick one recording from a popup menu, or check several rows in an edit
 * mode and delete them together. onCreate loads the list through SPUtil and reverses it for
 * display. Every later change is saved by reversing, writing with setData and reversing back, so
 * dataList stays in display order and the saved list keeps the opposite order. inEditStatus
 * decides what a row tap does, and showPop stores the tapped row in dianPosition for the popup
 * actions.
 */
package com.ixreno.myvoicechange;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixreno.myvoicechange.models.DataHolder;
import com.ixreno.myvoicechange.utils.SPUtil;
import com.ixreno.myvoicechange.utils.ShareFileUtils;
import com.ixreno.myvoicechange.utils.StatusBarUtils;
import com.ixreno.myvoicechange.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the click listener for the select-all, delete and edit buttons; all three share the
 * single onClick below, which branches on the view id.
 */
public class ItemListActivity extends AppCompatActivity implements View.OnClickListener {
    private Button allSelectBtn, editBtn, delBtn;
    private ImageView mBackIV;
    private ListView itemListView;
    private TextView titleTextView;
    private ConstraintLayout linearLayoutBottom;
    private List<DataHolder> dataList;
    private  SPUtil spUtil;
    private ListitemAdapter adapter;
    /**
     * When true, rows show check boxes, a row tap toggles its check instead of playing, and the
     * bottom bar with select-all and delete is visible; onBackPressed leaves this mode before it
     * closes the screen.
     */
    private boolean inEditStatus = false;
    // 被选中的item，供改名用
    String fileName;

    int selectPosition;
    /**
     * Created anew at the start of every onClick; the delete case does not advance it, so the
     * confirmation dialog can later walk the whole list with it and remove the checked entries
     * through it.
     */
    private Iterator<DataHolder> it;
    public int bian_position = 1;
    // 点击了哪个点弹出了附件框
    int dianPosition = 0;
    private PopupWindow attachmentDialog; //附件弹框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_item_list);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.my_blue);
        allSelectBtn = (Button) findViewById(R.id.all_select_btn);
        delBtn = (Button) findViewById(R.id.del_btn);
        editBtn = (Button) findViewById(R.id.edit_btn);
        itemListView = (ListView) findViewById(R.id.item_list);
        titleTextView = (TextView) findViewById(R.id.title);
        linearLayoutBottom = (ConstraintLayout) findViewById(R.id.bottom_linearLayout);
        titleTextView.setText("管理");
        mBackIV = (ImageView) findViewById(R.id.back);
        // 返回按钮设置监听器
        mBackIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 正常模式下隐藏底部的操作按钮们
        if(!inEditStatus){
            linearLayoutBottom.setVisibility(View.GONE);
        }

        allSelectBtn.setOnClickListener(this);
        delBtn.setOnClickListener(this);
        editBtn.setOnClickListener(this);

        // Select-all and delete stay disabled until edit mode is entered, and delete also waits
        // until at least one row is checked.
        allSelectBtn.setEnabled(false);
        delBtn.setEnabled(false);

        spUtil = new SPUtil(this, "recorder");
        // Reads the saved recordings; the same SPUtil instance writes the list back after each
        // removal or rename.
        dataList = spUtil.getData();

        if(dataList == null || dataList.isEmpty()){
            // 没有记录，就直接为空即可
            Utils.popShortShow(this, "暂无录音记录~");
            // With no records the edit button is disabled and an empty list is still created, so
            // the adapter gets a list rather than null.
            editBtn.setEnabled(false);
            dataList = new ArrayList<>();
        }else{
            for (DataHolder d : dataList) {
                d.setCheckShow(false); // 明确一定不显示左侧的选择框
            }
            Collections.reverse(dataList); // 改变原始集合元素的顺序  反转新加元素顺序
        }
        // 填充数据列表
        adapter = new ListitemAdapter(ItemListActivity.this, dataList);
        itemListView.setAdapter(adapter);
        // A row tap follows one of two paths: in edit mode it toggles that row's check mark and
        // recomputes whether delete is allowed; otherwise it opens the recording for playback.
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 编辑模式下的 打钩与取消处理
                if(inEditStatus){
                    if(!dataList.get(position).isChecked()){
                        // 打钩
                        dataList.get(position).setChecked(true);
                    }else {
                        // 取消选择
                        dataList.get(position).setChecked(false);
                    }
                    // 刷新数据并处理删除按钮
                    adapter.notifyDataSetChanged();
                    // 选中任意一个则可删除
                    boolean res = false;
                    // Delete is enabled while any row is checked; for example, checking one row
                    // and then unchecking it leaves nothing checked and disables delete again.
                    for (DataHolder d: dataList) {
                        if(d.isChecked()){
                            res = true;
                            break;
                        }
                    }
                    if(res){
                        delBtn.setEnabled(true);
                    }else {
                        delBtn.setEnabled(false);
                    }
                } else {
                    // 正常模式下，多次点击了
                    if(Utils.isFastDoubleClick()){
                        return;
                    }

                    // 判断文件是否存在 - 非常重要，否则列表无法播放！！！
                    File file = new File(dataList.get(position).getAbs_path());
                    if(!file.exists()){
                        Utils.popLongShow(ItemListActivity.this,  "请注意：该文件已不存在，已从列表移除");
                        // A missing file is dropped from the list, the list is saved in stored
                        // order (reverse, save, reverse back) and the refresh flag is set; the
                        // player is not opened.
                        dataList.remove(position);
                        adapter.notifyDataSetChanged();
                        Collections.reverse(dataList); // 反转集合元素的顺序  -- 保存
                        spUtil.setData(dataList);
                        Collections.reverse(dataList); // 反转集合元素的顺序  -- 显示
                        spUtil.setNeedFreshConfig(true);
                        return;
                    }
                    // The display position is passed under musicPosition, so it counts from the
                    // top of the list on screen.
                    final Intent intent = new Intent(ItemListActivity.this, MusicPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("musicPosition", position);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        it = dataList.iterator();
        switch (view.getId()){
            // 全选
            case R.id.all_select_btn:
                // The current label decides the direction. With the label 全选, every entry is
                // checked, the label turns to 取消全选 and delete is enabled. A second press unchecks
                // every entry, restores 全选 and disables delete.
                boolean isQuan = allSelectBtn.getText().toString().equals("全选"); // 之前是全选
                if(isQuan){
                    allSelectBtn.setText("取消全选");
                }else {
                    allSelectBtn.setText("全选");
                }
                while (it.hasNext()){
                    DataHolder v = it.next();
                    v.setChecked(isQuan);
                }

                delBtn.setEnabled(isQuan);

                adapter.notifyDataSetChanged();
                break;

            // 删除
            case R.id.del_btn:
                // Nothing is removed until the user confirms; cancelling leaves the list and the
                // checks as they were.
                new AlertDialog.Builder(this)
                        .setTitle("删除提示")
                        .setMessage("您确定要删除所选项吗？（温馨提示：重要文件删除前记得备份哦！）")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes each checked entry through the iterator, which lets the
                                // loop continue after a removal, and deletes the entry's file when
                                // it is a regular file.
                                while (it.hasNext()){
                                    DataHolder v = it.next();
                                    if(v.isChecked()){
                                        // 同时从本地文件删除
                                        it.remove(); // 等同于 dataList.remove(v);
                                        File oldFile = new File(v.getAbs_path());
                                        if (oldFile.isFile()) {
                                            oldFile.delete();
                                        }
                                    }
                                }
                                // 刷新数据并处理删除按钮（删除有可能全删了，编辑、取消等的按钮得处理下）
                                adapter.notifyDataSetChanged();

                                // Saved in stored order, then reversed back so that positions
                                // still match the rows on screen.
                                Collections.reverse(dataList); // 反转集合元素的顺序
                                spUtil.setData(dataList);
                                // 恢复显示顺序
                                Collections.reverse(dataList); // 反转集合元素的顺序

                                allSelectBtn.setText("全选");
                                // Emptiness is tested on the list reloaded from storage; when
                                // nothing is left, the edit button is reset to 编辑 and disabled
                                // together with select-all.
                                if(spUtil.getData() == null || spUtil.getData().isEmpty()){
                                    editBtn.setText("编辑");
                                    editBtn.setEnabled(false);
                                    allSelectBtn.setEnabled(false);
                                    Utils.popShortShow(ItemListActivity.this, "历史记录已清空~");
                                }
                                delBtn.setEnabled(false);
                                // 刷新配置
                                spUtil.setNeedFreshConfig(true);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;

            // 编辑
            case R.id.edit_btn:
                // Entering edit mode needs at least one saved record; otherwise only a message is
                // shown, and the break also skips the check-box reset below.
                if(!inEditStatus){
                    List<DataHolder> tmpDataList = spUtil.getData();
                    if(tmpDataList == null || tmpDataList.isEmpty()){
                        Utils.popShortShow(this, "暂无历史记录~");
                        break;
                    }
                    // 底部显示出来
                    linearLayoutBottom.setVisibility(View.VISIBLE);
                    // 进入编辑状态
                    inEditStatus = true;
                    editBtn.setText("取消编辑");
                    allSelectBtn.setText("全选");
                }else {
                    // 底部消失
                    linearLayoutBottom.setVisibility(View.GONE);
                    inEditStatus = false;
                    // 退出编辑状态
                    editBtn.setText("编辑");
                }
                // 每次点击时编辑和取消编辑是都设置复选框显示和隐藏，全都初始化为未选择
                while (it.hasNext()){
                    DataHolder v = it.next();
                    v.setChecked(false);
                    v.setCheckShow(inEditStatus);
                }
                allSelectBtn.setEnabled(inEditStatus);
                // Delete starts disabled because nothing is checked yet.
                delBtn.setEnabled(false);
                adapter.notifyDataSetChanged();
                break;

                default:break;
        }
    }

    // 处理返回时的功能
    @Override
    public void onBackPressed() {
        // In edit mode (label 取消编辑), Back simulates an edit-button click, which leaves edit mode
        // and clears the checks instead of closing the screen.
        if (editBtn.getText().equals("取消编辑")){
            editBtn.callOnClick();
            return;
        }
        super.onBackPressed();
    }

    // 处理三个点按钮
    public void showPop(int position){
        // Stores the row so that the popup actions know which entry to act on once the menu is
        // used.
        dianPosition = position;
        // The list view's children are the rows on screen only, so the adapter position is taken
        // relative to the first visible one.
        View view = itemListView.getChildAt(position - itemListView.getFirstVisiblePosition()).findViewById(R.id.diandian_btn);
        showMore(view);
    }

    /**
     * Builds a new popup menu from attachment_dialog on every call, sized to its content and shown
     * below the given view.
     */
    private void showMore(View view) {
        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view2 = inflater.inflate(R.layout.attachment_dialog, null);
        attachmentDialog = new PopupWindow(this);
        attachmentDialog.setContentView(view2);
        attachmentDialog.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        attachmentDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup receives input while it is open.
        attachmentDialog.setFocusable(true);
        attachmentDialog.setBackgroundDrawable(new BitmapDrawable());

        TextView more_play = (TextView) view2.findViewById(R.id.more_play);
        TextView more_rename = (TextView) view2.findViewById(R.id.more_rename);
        TextView more_share = (TextView) view2.findViewById(R.id.more_share);
        TextView more_changeset = (TextView) view2.findViewById(R.id.more_changeset);
        TextView more_delete = (TextView) view2.findViewById(R.id.more_delete);

        more_play.setOnClickListener(new AttachmentOnClickListener());
        more_rename.setOnClickListener(new AttachmentOnClickListener());
        more_share.setOnClickListener(new AttachmentOnClickListener());
        more_changeset.setOnClickListener(new AttachmentOnClickListener());

        // The share entry is hidden while Utils.isDuringSpecificTime reports true for the
        // share_button key.
        if(Utils.isDuringSpecificTime(spUtil, "share_button")){
            more_share.setVisibility(View.GONE);
        }

        more_delete.setOnClickListener(new AttachmentOnClickListener());
        // If showing the popup throws, the exception is dropped and no menu appears.
        try {
            attachmentDialog.showAsDropDown(view);
        } catch (Exception e) {
        }
    }


    // 附件菜单的监听事件
    private class AttachmentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Each menu action first dismisses the popup and then works on the entry at
            // dianPosition.
            switch (view.getId()) {
                case R.id.more_changeset: //改变编辑器点击事件
                    attachmentDialog.dismiss();
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("musicPosition", dianPosition);
                    resultIntent.putExtra("data_return", bundle);
                    // This only records the result for the caller; the screen stays open, and the
                    // caller receives the result when this screen finishes.
                    setResult(RESULT_OK,resultIntent);

                    // 设置当前编辑器的位置
                    spUtil.setCurBianPos(dianPosition);
                    // Setting the adapter again after notifyDataSetChanged rebuilds every visible
                    // row from scratch.
                    adapter.notifyDataSetChanged();
                    // 刷新数据
                    itemListView.setAdapter(adapter);
                    break;
                case R.id.more_play: // 播放点击事件
                    attachmentDialog.dismiss();

                    // 多次点击了
                    if(Utils.isFastDoubleClick()){
                        return;
                    }

                    // 判断文件是否存在 - 非常重要，否则列表无法播放！！！
                    String path = dataList.get(dianPosition).getAbs_path();
                    // Handled the same way as a missing file on a row tap: the entry is removed
                    // and the list saved, and playback is skipped.
                    File file = new File(path);
                    if(!file.exists()){
                        Utils.popLongShow(ItemListActivity.this, "请注意：该文件已不存在，已从列表移除");
                        dataList.remove(dianPosition);
                        adapter.notifyDataSetChanged();
                        Collections.reverse(dataList); // 反转集合元素的顺序
                        spUtil.setData(dataList);
                        Collections.reverse(dataList); // 反转集合元素的顺序
                        spUtil.setNeedFreshConfig(true);
                        return;
                    }

                    // 跳转到播放界面播放选中的文件 --直接传个行值即可
                    final Intent intent = new Intent(ItemListActivity.this, MusicPlayActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("musicPosition", dianPosition);
                    intent.putExtras(bundle2);
                    startActivity(intent);

                    break;
                case R.id.more_share: // 分享点击事件
                    attachmentDialog.dismiss();
                    String filePath = dataList.get(dianPosition).getAbs_path();
                    // The share uses the path that Utils.restorePath derives from the stored
                    // absolute path, not the stored path itself.
                    String path_to = Utils.restorePath(filePath);
                    ShareFileUtils.shareFile(ItemListActivity.this, path_to);
                    break;
                case R.id.more_rename: //重命名点击事件
                    attachmentDialog.dismiss();

                    // Fills the input with the current file name without its suffix; on confirm,
                    // the suffix is added back from the entry's file type.
                    final EditText nameInput = new EditText(ItemListActivity.this);
                    String nameWithNoSuffix = Utils.getFileNameWithNoSuffix(dataList.get(dianPosition).getAbs_path());
                    nameInput.setText(nameWithNoSuffix);
                    nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    nameInput.setLines(1);
                    // The original name and position are kept in fields so that the confirm
                    // listener below can read them after the dialog opens.
                    fileName = dataList.get(dianPosition).getName();
                    selectPosition = dianPosition;

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ItemListActivity.this);
                    builder.setTitle("重命名（文件类型："+dataList.get(dianPosition).getFile_type()+"）").setIcon(R.drawable.lyb_tubiao).setView(nameInput)
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.setPositiveButton("确定", null);
                    final android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The positive button gets its listener only after show(), replacing the
                    // builder's default handling, which would close the dialog. This keeps the
                    // dialog open when the name is empty or already taken, and cancel() closes it
                    // only after a successful rename.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String oldName = fileName; // 原始
                            // For example, input "abc" with file type "mp3" gives "abc.mp3". The
                            // empty check below uses the raw input, so an empty entry is refused
                            // even though newName would be ".mp3".
                            String newName = nameInput.getText().toString()+"."+dataList.get(selectPosition).getFile_type();
                            if (nameInput.getText().toString().isEmpty()) {
                                Utils.popShortShow(ItemListActivity.this, newName+"文件名称不可为空哦，请重试。");
                            } else {
                                // The existence check is skipped when the name is unchanged, so
                                // confirming the same name goes through; renaming a.mp3 to b.mp3
                                // is refused if b.mp3 already exists in the storage directory.
                                if(!oldName.equals(newName) &&
                                        new File(Utils.getStorageDir() + newName).exists()){
                                    Utils.popShortShow(ItemListActivity.this, newName+"已存在，请换名重试。");
                                }else{
                                    // 更改实体信息
                                    dataList.get(selectPosition).setName(newName);
                                    // The entry's name and path are changed before the file on
                                    // disk is renamed, and both use the storage directory with the
                                    // new name.
                                    dataList.get(selectPosition).setAbs_path(Utils.getStorageDir()+newName);
                                    // 刷新数据
                                    adapter.notifyDataSetChanged();
                                    // 更改文件名称
                                    Utils.renameFile(Utils.getStorageDir(), oldName, newName);
                                    // 更新配置
                                    Collections.reverse(dataList); // 反转集合元素的顺序
                                    // Saved in stored order and then reversed back, as after every
                                    // other change to the list.
                                    spUtil.setData(dataList);
                                    // 恢复显示顺序
                                    Collections.reverse(dataList); // 反转集合元素的顺序
                                    // 刷新配置
                                    spUtil.setNeedFreshConfig(true);
                                    alertDialog.cancel();
                                }
                            }
                        }
                    });
                    break;
                case R.id.more_delete: // 删除点击事件
                    attachmentDialog.dismiss();
                    new AlertDialog.Builder(ItemListActivity.this)
                            .setTitle("删除提示")
                            .setMessage("您确定要删除此项吗？（温馨提示：重要文件删除前记得备份哦！）")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The file is deleted only if it is a regular file, but the
                                    // entry is removed from the list in either case.
                                    File oldFile = new File(dataList.get(dianPosition).getAbs_path());
                                    if (oldFile.isFile()) {
                                        oldFile.delete();
                                    }
                                    dataList.remove(dianPosition);
                                    adapter.notifyDataSetChanged();

                                    Collections.reverse(dataList); // 反转集合元素的顺序
                                    spUtil.setData(dataList);
                                    // 恢复显示顺序
                                    Collections.reverse(dataList); // 反转集合元素的顺序

                                    // 刷新配置
                                    spUtil.setNeedFreshConfig(true);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
    }
}
