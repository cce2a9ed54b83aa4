package com.selvator.espushnotification.handlers;

import android.util.Log;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 接收推送：连接 RabbitMQ，收取发给标识 tag 的消息，把每条消息体交给回调。
 * <p>
 * 交换机 "sanwang.push"（direct，持久），队列 "sanwang.push." + tag（持久、非独占、不自动删除），
 * 以 tag 为路由键绑定；发送方向交换机 "sanwang.push" 以路由键 tag（操作员工号）发布消息体（GBK 文本）。
 * 服务器地址取系统属性 sanwang.mq.host（默认 127.0.0.1）、sanwang.mq.port（默认 5672），用户 guest/guest。
 * 构造时同步连接，须在非主线程调用。
 */
public class ReceiverPush {

    public static final String EXCHANGE = "sanwang.push";
    public static final String QUEUE_PREFIX = "sanwang.push.";

    private Connection connection;
    private Channel channel;

    /**
     * 连接并开始接收
     * @param tag 标识（路由键）
     * @param callback 收到消息体时回调 callback(bytes)
     * @throws IOException 连接或声明失败
     */
    public ReceiverPush(String tag, final ReceiveService callback) throws IOException {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(System.getProperty("sanwang.mq.host", "127.0.0.1"));
        factory.setPort(Integer.parseInt(System.getProperty("sanwang.mq.port", "5672")));
        factory.setUsername("guest");
        factory.setPassword("guest");
        try {
            connection = factory.newConnection();
        } catch (TimeoutException e) {
            throw new IOException("连接推送服务器超时", e);
        }
        try {
            channel = connection.createChannel();
            channel.exchangeDeclare(EXCHANGE, BuiltinExchangeType.DIRECT, true);
            String queue = QUEUE_PREFIX + tag;
            channel.queueDeclare(queue, true, false, false, null);
            channel.queueBind(queue, EXCHANGE, tag);
            channel.basicConsume(queue, true, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                    // An exception escaping here would make the client close the channel, so it is
                    // kept in and the next message is still received.
                    try {
                        callback.callback(body);
                    } catch (Throwable e) {
                        try {
                            Log.e("推送消息", "处理失败：" + e);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            });
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    /**
     * 停止接收并断开连接
     */
    public void close() {
        try {
            if (connection != null && connection.isOpen()) {
                connection.close();
            }
        } catch (Exception e) {
            // already closed
        }
    }
}
