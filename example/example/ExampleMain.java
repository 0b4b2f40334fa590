/*
 * Registers six named jobs and sets the request context once. It then runs the jobs named in the
 * arguments, in argument order, or with no arguments runs all of them in registration order.
 */
package example;

import kd.bos.context.RequestContext;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例：代替宿主平台做它的那一部分（请求上下文、宿主实体与数据、银企网关替身），
 * 再像各调用方那样逐个启动本模块的服务并打印结果。
 * 参数为作业名时只运行该作业：mapping, interest, balance-log, writeback, bank, upgrade。
 */
public class ExampleMain {

    public static void main(String[] args) throws Exception {
        // LinkedHashMap keeps insertion order, which is both the default run order and the order
        // shown in the error message.
        Map<String, Job> jobs = new LinkedHashMap<>();
        jobs.put("mapping", MappingExample::run);
        jobs.put("interest", InterestExample::run);
        jobs.put("balance-log", BalanceLogExample::run);
        jobs.put("writeback", WriteBackExample::run);
        jobs.put("bank", BankExample::run);
        jobs.put("upgrade", UpgradeExample::run);
        List<String> names = args.length > 0 ? Arrays.asList(args) : new java.util.ArrayList<>(jobs.keySet());
        // The context is set before any job runs because the jobs read RequestContext.get().
        setContext();
        for (String name : names) {
            Job job = jobs.get(name);
            // An unknown name stops the run there; jobs listed before it have already run.
            if (job == null) {
                throw new IllegalArgumentException("unknown job " + name + ", one of " + jobs.keySet());
            }
            System.out.println("== " + name + " ==");
            job.run();
        }
    }

    /**
     * 宿主为每个请求设置的上下文。
     */
    public static void setContext() {
        RequestContext ctx = new RequestContext();
        ctx.setTenantId("tenant01");
        ctx.setAccountId("100001");
        ctx.setCurrUserId(10001L);
        ctx.setTraceId("trace-example");
        ctx.setClientFullContextPath("http://127.0.0.1/ierp/");
        RequestContext.set(ctx);
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, which main passes on.
     */
    interface Job {
        void run() throws Exception;
    }
}
