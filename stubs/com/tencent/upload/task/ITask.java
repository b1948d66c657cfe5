/* Stand-in for the Tencent cloud upload SDK (Youtu photo / COS file): task states (4 succeeded, 5 failed, as the callers read them). */
package com.tencent.upload.task;

public interface ITask {
    enum TaskState {
        SUCCEED(4, "succeed"), FAILED(5, "failed");

        private final int code;
        private final String desc;

        TaskState(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
