package com.selvator.espushnotification.interfaces;

/**
 * 任务
 */
public interface ITask {

    /**
     * 主任务
     */
    void run();

    /**
     * 任务是否进行中
     * @return 是进行中则为true否则为false
     */
    Boolean isRuning();

}
