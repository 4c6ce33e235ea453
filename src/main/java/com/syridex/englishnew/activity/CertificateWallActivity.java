/*
 * Shows certificates as a ListView wall, fetched once from DIANDU_URL with action all_cert when
 * initData runs. Each certificate is wrapped in a CertItem tagged even or odd by its position in
 * the reply, and CertAdapter uses that tag to pick one of two row layouts. The adapter shares the
 * activity's items list, so loadCertificates only appends to it and calls notifyDataSetChanged.
 */
package com.syridex.englishnew.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syridex.download.ApiConfig;
import com.syridex.download.HttpRequestBuilder;
import com.syridex.corenew.base.BaseActivity;
import com.syridex.corenew.base.MainApplication;
import com.syridex.rx.ResponseCallback;
import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.CertList;

import java.util.ArrayList;

public class CertificateWallActivity extends BaseActivity {

    private ListView certificateList;

    /**
     * Row view types; as ListView requires, each lies in the range 0 to getViewTypeCount() minus
     * one.
     */
    private static final int TYPE_EVEN = 0;
    private static final int TYPE_ODD = 1;
    /**
     * The same list instance is passed to CertAdapter, so rows reflect whatever is appended here.
     */
    private ArrayList<CertItem> items = new ArrayList<>();


    private CertAdapter adapter;

    /**
     * Six frame backgrounds that getView cycles through across the rows.
     */
    private int[] frameImages = new int[]{R.drawable.box_image_kuang_1, R.drawable.box_image_kuang_2,
            R.drawable.box_image_kuang_3, R.drawable.box_image_kuang_4, R.drawable.box_image_kuang_5,
            R.drawable.box_image_kuang_6};

    @Override
    protected void initViews() {
        certificateList = (ListView) findView(R.id.certificate_list);

        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certificate_wall;
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new CertAdapter(items);
        certificateList.setAdapter(adapter);
        loadCertificates();

    }

    private void loadCertificates() {
        // Built without a context, unlike the book requests in the other activities.
        HttpRequestBuilder.createNoContext(HttpRequestBuilder.TYPE_GET, ApiConfig.DIANDU_URL)
                .setType(new com.google.gson.reflect.TypeToken<CertList>() {
                }.getType())
                .setParams("action", "all_cert")
                .subscribe(new ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleData((CertList) result);
                    }

                    public void handleData(CertList result) {
                        super.onSuccess(result);
                        // A null reply or a null cert_list adds nothing and skips the redraw.
                        if (result != null) {
                            if (result.cert_list != null) {
                                // Position parity picks the type; for example, certificates 0, 1
                                // and 2 become EVEN, ODD and EVEN, so the row layouts alternate.
                                for (int i = 0; i < result.cert_list.size(); i++) {
                                    CertList.Cert cert = result.cert_list.get(i);
                                    if (i % 2 == 0) {
                                        items.add(new CertItem(TYPE_EVEN, cert));
                                    } else {
                                        items.add(new CertItem(TYPE_ODD, cert));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    class CertAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor argument.
         */
        private ArrayList<CertItem> items = new ArrayList<>();

        public CertAdapter(ArrayList<CertItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CertList.Cert cert = items.get(position).cert;
            int type = getItemViewType(position);
            ViewHolder holder;
            // A row is inflated only when there is no view to reuse. ListView reuses only views of
            // the same type, so a cached holder always belongs to the matching layout.
            if (convertView == null) {
                int layout = 0;
                switch (type) {
                    case TYPE_EVEN:
                        layout = R.layout.list_item_certificate_even;
                        break;
                    case TYPE_ODD:
                        layout = R.layout.list_item_certificate_odd;
                        break;
                }
                convertView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The frame index is (position + 1) % 6, so row 0 uses the second image, row 4 the
            // sixth and row 5 the first, repeating every six rows. Every row shows the current
            // user's name, the certificate name in quotes, and ctime as it is given.
            holder.itemView.findViewById(R.id.certificate_layout).setBackgroundResource(frameImages[(position + 1) % 6]);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText("恭喜" + MainApplication.currentUser.name + "同学获得");
            ((TextView) holder.itemView.findViewById(R.id.tv_achievement)).setText("\"" + cert.cert_name + "\"");
            ((TextView) holder.itemView.findViewById(R.id.tv_date)).setText(cert.ctime);
            return convertView;
        }

        /**
         * Holds only the row view, so the child views are looked up again each time a row is
         * bound.
         */
        private class ViewHolder {
            private View itemView;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
            }
        }
    }

    /**
     * Pairs a certificate with its row type.
     */
    private class CertItem {
        int type;
        CertList.Cert cert;

        public CertItem(int type, CertList.Cert cert) {
            this.type = type;
            this.cert = cert;
        }
    }
}
