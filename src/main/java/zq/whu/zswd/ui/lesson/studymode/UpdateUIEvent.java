/*
 * Carries one snapshot of a study session (phase code, milliseconds left, current round and start
 * time) that StudyService posts over EventBus whenever it brings StudyModeActivity forward.
 */
package zq.whu.zswd.ui.lesson.studymode;

/**
 * 更新UI的事件类
 */

public class UpdateUIEvent
{

        private int state;      // 状态值 1 = 学习 2 = 休息 3 = 全部结束
        /**
         * Milliseconds, taken from the service's countdown when the event is built.
         */
        private long durationRemain; // 剩余时间
        private int repeatCur;  // 当前重复轮次
        /**
         * HH:mm:ss text, formatted when the service was created.
         */
        private String startTime;// 开始时间

        public UpdateUIEvent(int state, long durationRemain, int repeatCur, String startTime)
        {
            this.state = state;
            this.durationRemain = durationRemain;
            this.repeatCur = repeatCur;
            this.startTime = startTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getDurationRemain() {
            return durationRemain;
        }

        public void setDurationRemain(long durationRemain) {
            this.durationRemain = durationRemain;
        }

        public int getRepeatCur() {
            return repeatCur;
        }

        public void setRepeatCur(int repeatCur) {
            this.repeatCur = repeatCur;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

}
