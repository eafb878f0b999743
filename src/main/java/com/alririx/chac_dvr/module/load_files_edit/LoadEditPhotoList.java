/*
 * Lists the files in the DVRphoto folder under the SD path whose names contain "JPG", showing each
 * row with its size and a thumbnail fetched from the camera host. Users tick rows, select all or
 * none, and delete the ticked files after confirming. Rows talk to the buttons through three
 * shared pieces of state: list (row position to file name), stateMap (which icon each row shows
 * when redrawn) and selectMap (the positions to delete). init and initEvents depend on the views
 * found in findView, and on list and adapter, which init creates.
 */
package com.alririx.chac_dvr.module.load_files_edit;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alririx.chac_dvr.R;
import com.alririx.chac_dvr.base.BaseFragment;
import com.alririx.chac_dvr.common.adapter.CommonAdapter;
import com.alririx.chac_dvr.common.adapter.ViewHolder;
import com.alririx.chac_dvr.common.utils.BitmapUtils;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.videolan.libvlc.VLCApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadEditPhotoList extends BaseFragment {

    /**
     * Each tip is shown and hidden together with the RadioButton of the same suffix, so the two
     * pairs swap as one unit.
     */
    private TextView load_edit_photo_selectnone_tip, load_edit_photo_selectall_tip;
    /**
     * Clicking load_edit_photo_selectnone ticks every row and swaps in the
     * load_edit_photo_selectall pair. Clicking load_edit_photo_selectall clears every tick and
     * swaps back.
     */
    private RadioButton load_edit_photo_selectnone, load_edit_photo_selectall, load_edit_photo_delete;
    private ListView photoListView;

    /**
     * Built on list in init. The delete handler refills that same list in place rather than
     * assigning a new one, then calls notifyDataSetChanged.
     */
    private CommonAdapter adapter;

    /**
     * Bare file names relative to the DVRphoto folder. A name's index here is its row position,
     * and that position is the key in both maps.
     */
    private List<String> list;

    /**
     * Overwritten in convert for every row drawn, so it only ever holds the URL of the last row
     * bound.
     */
    private String thumbnail_url;

    private NormalDialog dialog;
    /**
     * Confirm label first, cancel second. The delete handler passes its confirm and cancel
     * listeners in this same order.
     */
    private String[] mStringBts;

    /**
     * A position with no entry is drawn as unticked, the same as false.
     */
    private HashMap<Integer, Boolean> stateMap;//存储listview勾选的checkbox用于调整UI
    /**
     * Key and value are both the row position; when deleting, the value is read back as the index
     * into list. size() is the number of ticked rows.
     */
    private HashMap<Integer, Integer> selectMap;

    /**
     * Replaced by a new instance on each showProgress call and dismissed only once the last
     * selected file has been handled.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void findView(View view) {
        load_edit_photo_selectnone = view.findViewById(R.id.load_edit_photo_selectnone);
        load_edit_photo_selectall = view.findViewById(R.id.load_edit_photo_selectall);
        load_edit_photo_delete = view.findViewById(R.id.load_edit_photo_delete);
        photoListView = view.findViewById(R.id.load_edit_photo_list);
        load_edit_photo_selectnone_tip = view.findViewById(R.id.load_edit_photo_selectnone_tip);
        load_edit_photo_selectall_tip = view.findViewById(R.id.load_edit_photo_selectall_tip);
    }

    @Override
    protected void init() {
        mStringBts = new String[2];
        mStringBts[0] = getString(R.string.queding);
        mStringBts[1] = getString(R.string.quxiao);
        stateMap = new HashMap<Integer, Boolean>();
        selectMap = new HashMap<Integer, Integer>();
        // Creating the folder first gives getFileName a folder to read on first run. The result of
        // mkdirs is not checked.
        File file = new File(BitmapUtils.getSDPath() + "/DVRphoto");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Must run before the adapter is built, because the adapter is constructed on list.
        getFileName();
        adapter = new CommonAdapter(getActivity(), list, R.layout.load_edit_photo_item) {
            @Override
            public void convert(ViewHolder holder, int position, Object itemData) {
                // convert runs each time a row is bound, so every row view is reset here from list
                // and stateMap rather than keeping state of its own.
                holder.setText(R.id.load_edit_photo_name, list.get(position));
                //获取该文件的大小
                File file = new File(BitmapUtils.getSDPath() + "/DVRphoto/" + list.get(position));
                // Stays empty when the path is a directory, and becomes "0BT" when nothing exists
                // at that name.
                String size = "";
                if (file.exists() && file.isFile()) {
                    long length = file.length();
                    // "0.00" always prints two decimals, e.g. 1536 bytes gives 1536 / 1024.0 =
                    // 1.5, shown as "1.50KB". A zero-length file prints as "0.00BT".
                    DecimalFormat format = new DecimalFormat("0.00");
                    // Each unit is chosen by comparing the raw byte count; 5,242,880 bytes fails
                    // the first two tests and prints as 5242880 / 1048576.0 = "5.00MB".
                    if (length < 1024) {
                        size = format.format(length) + "BT";
                    } else if (length < 1024 * 1024) {
                        size = format.format(length / 1024.0) + "KB";
                    } else if (length < 1024 * 1024 * 1024) {
                        size = format.format(length / (1024.0 * 1024.0)) + "MB";
                    } else {
                        size = format.format(length / (1024.0 * 1024.0 * 1024.0)) + "GB";
                    }
                } else if (file.exists() && file.isDirectory()) {
                } else {
                    size = "0BT";
                }
                holder.setText(R.id.load_edit_photo_size, size);

                // The thumbnail comes from the camera over HTTP using the file name, not from the
                // local copy whose size is shown above.
                thumbnail_url = "http://" + VLCApplication.getCameraHost() + "/CARDV/PHOTO/" + list.get(position) + "?custom=1&cmd=4001";
                holder.setImageByUrl(R.id.load_edit_photo_img, thumbnail_url, getActivity());


                final ImageView load_edit_photo_select = holder.getView(R.id.load_edit_photo_select);
                final ImageView load_edit_photo_unselect = holder.getView(R.id.load_edit_photo_unselect);
                RelativeLayout load_edit_photo_select_layout = holder.getView(R.id.load_edit_photo_select_layout);

                //选择该选项
                load_edit_photo_select_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whether the select icon is visible is the row's ticked state. Both maps
                        // and the icons are updated together so a redraw shows the same state.
                        if (load_edit_photo_select.getVisibility() == View.GONE) {
                            //当前的状态改为选择
                            load_edit_photo_select.setVisibility(View.VISIBLE);
                            load_edit_photo_unselect.setVisibility(View.GONE);
                            selectMap.put(position, position);
                            stateMap.put(position, true);
                        } else {
                            load_edit_photo_select.setVisibility(View.GONE);
                            load_edit_photo_unselect.setVisibility(View.VISIBLE);
                            selectMap.remove(position);
                            stateMap.put(position, false);
                            //selectMap的集合数量为0
                            if (selectMap.size() == 0) {
                                load_edit_photo_selectall.setVisibility(View.GONE);
                                load_edit_photo_selectall_tip.setVisibility(View.GONE);

                                load_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                load_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                //检查这个position的checkBox是否被选择过
                if (stateMap.get(position) != null) {
                    if (stateMap.get(position)) {
                        //当前状态为已经被点击的状态
                        load_edit_photo_select.setVisibility(View.VISIBLE);
                        load_edit_photo_unselect.setVisibility(View.GONE);

                    } else {
                        //当前状态未被点击
                        load_edit_photo_select.setVisibility(View.GONE);
                        load_edit_photo_unselect.setVisibility(View.VISIBLE);
                    }
                } else {
                    //当前状态未被点击
                    load_edit_photo_select.setVisibility(View.GONE);
                    load_edit_photo_unselect.setVisibility(View.VISIBLE);
                }
            }
        };
        photoListView.setAdapter(adapter);
    }


    /**
     * Fills list from a case-sensitive substring test: "A1.JPG" is kept, "a1.jpg" is skipped and
     * "JPG_log.txt" is kept.
     */
    private void getFileName() {
        File file = new File(BitmapUtils.getSDPath() + "/DVRphoto");
        String[] names = file.list();
        list = new ArrayList<String>();
        // list() is null when the folder can't be read; the list then stays empty.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].contains("JPG")) {
                list.add(names[i]);
            }
        }
    }

    /**
     * Stores the dialog in the field so the caller can attach button listeners after this returns;
     * callers must call this before setOnBtnClickL.
     */
    private void showTipDialog(String content) {
        dialog = new NormalDialog(getContext());
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)//
                .cornerRadius(5)//
                .content(content)//
                .contentGravity(Gravity.CENTER)//
                .btnTextSize(15.5f, 15.5f)//
                .widthScale(0.85f).btnText(
                mStringBts);
        // Tapping outside the dialog then leaves it open, so the user must answer with a button.
        dialog.show();
        // 设置点击对话框周围的部分是否取消显示
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置圆形进度条
     */
    private void showProgress(String content) {
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);//圆形
        kProgressHUD.setLabel(content);//设置内容
        kProgressHUD.setCancellable(true);//设置是否可以用返回键取消dialog
        kProgressHUD.setAnimationSpeed(2);//圆圈转圈速度
        kProgressHUD.setDimAmount(0.5f);//对话框背景黑色度设置0-1，越大越黑
        kProgressHUD.show();
    }

    @Override
    protected void initEvents() {
        //全选
        load_edit_photo_selectnone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three files, both maps end up with keys 0, 1 and 2, each mapped to its own
                // position or to true.
                for (int i = 0; i < list.size(); i++) {
                    selectMap.put(i, i);
                    stateMap.put(i, true);
                }
                adapter.notifyDataSetChanged();//刷新
                load_edit_photo_selectall.setVisibility(View.VISIBLE);
                load_edit_photo_selectall_tip.setVisibility(View.VISIBLE);
                load_edit_photo_selectnone.setVisibility(View.GONE);
                load_edit_photo_selectnone_tip.setVisibility(View.GONE);
            }
        });


        //全不选
        load_edit_photo_selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying both maps is enough to untick every row, since a missing stateMap key
                // is drawn as unticked on refresh.
                selectMap.clear();
                stateMap.clear();
                adapter.notifyDataSetChanged();//刷新
                load_edit_photo_selectall.setVisibility(View.GONE);
                load_edit_photo_selectall_tip.setVisibility(View.GONE);
                load_edit_photo_selectnone.setVisibility(View.VISIBLE);
                load_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
            }
        });


        //删除
        load_edit_photo_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing ticked, no dialog is built and only the toast below is shown.
                if (!selectMap.isEmpty()) {
                    showTipDialog(getString(R.string.isDeleteSelecte));
                    dialog.setOnBtnClickL(
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog.dismiss();
                                    // Set to the number of ticked rows and decremented once per
                                    // entry, so it reaches zero on the last entry and the reload
                                    // runs exactly once.
                                    surplusCount = selectMap.size();
                                    showProgress(getString(R.string.deleteNow));
                                    // Becomes true if any selected file still exists after its
                                    // delete attempt; it picks the final toast.
                                    boolean failed = false;
                                    Iterator<Map.Entry<Integer, Integer>> iterator = selectMap.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<Integer, Integer> entry = iterator.next();
                                        // list is left untouched until the last entry, so every
                                        // stored position still points at the name it was ticked
                                        // on.
                                        int i = entry.getValue();
                                        String fileName = list.get(i);
                                        File file = new File(BitmapUtils.getSDPath() + "/DVRphoto/" + fileName);
                                        // Only regular files are deleted. A path that is not a
                                        // file is still counted, and it marks a failure if it
                                        // exists.
                                        if (file.isFile()) {
                                            file.delete();
                                        }
                                        //删除完了之后检查下该文件是否存在
                                        if (file.exists()) {
                                            failed = true;
                                        }
                                        // The count drops whether or not delete succeeded. The
                                        // reload below reads the folder again, so files that were
                                        // not removed reappear, and the toast tells of the failure.
                                        surplusCount--;
                                        if (surplusCount == 0) {
                                            // Both maps are cleared as well because positions
                                            // shift after a reload: deleting row 1 of [a, b, c]
                                            // moves c to position 1, where an old tick would point
                                            // at the wrong file. The loop below repeats
                                            // getFileName's filter.
                                            list.clear();
                                            selectMap.clear();
                                            stateMap.clear();
                                            File files = new File(BitmapUtils.getSDPath() + "/DVRphoto");
                                            String[] names = files.list();
                                            for (int j = 0; names != null && j < names.length; j++) {
                                                if (names[j].contains("JPG")) {
                                                    list.add(names[j]);
                                                }
                                            }

                                            adapter.notifyDataSetChanged();
                                            kProgressHUD.dismiss();
                                            load_edit_photo_selectall.setVisibility(View.GONE);
                                            load_edit_photo_selectall_tip.setVisibility(View.GONE);
                                            load_edit_photo_selectnone.setVisibility(View.VISIBLE);
                                            load_edit_photo_selectnone_tip.setVisibility(View.VISIBLE);
                                            Toast.makeText(getActivity(), failed ? R.string.deleteFail : R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            },
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    // Cancel only closes the dialog; the ticked rows and both maps
                                    // stay as they were.
                                    dialog.dismiss();
                                }
                            }
                    );

                } else {
                    //空则先选择文件
                    Toast.makeText(getActivity(), R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    /**
     * Shared across delete runs but reset from selectMap at each confirm, so a value left over
     * from an earlier run has no effect.
     */
    int surplusCount = 0;//标记删除了多少个了



    @Override
    protected void loadData() {

    }

    @Override
    protected int setViewId() {
        // Layout holding the ids that findView looks up.
        return R.layout.load_edit_photo_list;
    }
}
