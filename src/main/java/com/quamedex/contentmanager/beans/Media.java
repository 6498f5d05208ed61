/*
 * Pairs a Data record, which holds file metadata (mmed_ fields plus underscore-prefixed
 * bookkeeping), with an Attach record. Attach holds content and ids plus a nested Meta that
 * describes a file by name, size, type and modification time. The constructors create Data, Attach
 * and Meta right away, so a fresh Media can have fields set at any depth without null checks.
 */
package com.quamedex.contentmanager.beans;

public class Media {
    public Data data;
    public Attach attach;

    /**
     * Attach's own constructor creates Meta, so media.attach.meta is already non-null on a new
     * instance.
     */
    public Media(){
        data = new Data();
        attach =  new Attach();
    }

    @Override
    public String toString() {
        return "Media{" +
                "attach=" + attach +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so a Data can exist without a Media; GetImage.objects holds Data entries
     * directly.
     */
    public static class Data {

        public String _id;
        public String _date;
        public String _date_modif;
        public String _time;
        /**
         * Every Data field is a String, including order, active, size and last-modified, so
         * callers must parse any numbers themselves.
         */
        public String _order;
        public String _active;
        public String mmed_name;
        public String mmed_size;
        public String mmed_type;
        public String mmed_relative_path;
        public String mmed_last_modified;

        @Override
        public String toString() {
            return "Data{" +
                    "_id='" + _id + '\'' +
                    ", _date='" + _date + '\'' +
                    ", _date_modif='" + _date_modif + '\'' +
                    ", _time='" + _time + '\'' +
                    ", _order='" + _order + '\'' +
                    ", _active='" + _active + '\'' +
                    ", mmed_name='" + mmed_name + '\'' +
                    ", mmed_size='" + mmed_size + '\'' +
                    ", mmed_type='" + mmed_type + '\'' +
                    ", mmed_relative_path='" + mmed_relative_path + '\'' +
                    ", mmed_last_modified='" + mmed_last_modified + '\'' +
                    '}';
        }
    }

    public static class Attach {

        public Meta meta;
        public String content;
        public String _id;
        public String entId;
        public String entIdBase;

        /**
         * Only meta is created here; content and the id fields stay null until assigned.
         */
        public Attach(){
            meta=new Meta();
        }

        @Override
        public String toString() {
            return "Attach{" +
                    "meta=" + meta +
                    ", content='" + content + '\'' +
                    ", _id='" + _id + '\'' +
                    ", entId='" + entId + '\'' +
                    ", entIdBase='" + entIdBase + '\'' +
                    '}';
        }

        public static class Meta {

            public String name;
            /**
             * Unlike Data.mmed_size, lastModified and size are boxed Long values, so they can be
             * null when absent.
             */
            public Long lastModified;
            public String lastModifiedDate;
            public String webkitRelativePath;
            public Long size;
            public String type;
            public String content;
            public String entId;
            public String objIdBase;
            public String entIdBase;

            /**
             * Long values are printed inside quotes, so a size of 2048 shows as size='2048' and a
             * null one as size='null'.
             */
            @Override
            public String toString() {
                return "Meta{" +
                        "name='" + name + '\'' +
                        ", lastModified='" + lastModified + '\'' +
                        ", lastModifiedDate='" + lastModifiedDate + '\'' +
                        ", webkitRelativePath='" + webkitRelativePath + '\'' +
                        ", size='" + size + '\'' +
                        ", type='" + type + '\'' +
                        ", content='" + content + '\'' +
                        ", entId='" + entId + '\'' +
                        ", objIdBase='" + objIdBase + '\'' +
                        ", entIdBase='" + entIdBase + '\'' +
                        '}';
            }
        }

    }
}
