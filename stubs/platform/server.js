// Stand-in for the school's resource platform server: the HTTP API under /lrvp/api/public/, the
// pictures and media files it names (files/ beside this script), and the platform's chat server
// (socket.io 0.9 on port 8081). Its data is data.json, loaded at start; state changes live in
// memory while it runs and are never written back.
// Run: node server.js (HTTP port 80; PORT and CHAT_PORT may override them for development).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const os = require('os');
const crypto = require('crypto');

const PORT = Number(process.env.PORT) || 80;
const CHAT_PORT = process.env.CHAT_PORT === undefined ? 8081 : Number(process.env.CHAT_PORT);   // 0: no chat
const API = '/lrvp/api/public/';
const FILES = path.join(__dirname, 'files');
const UPLOADS = path.join(os.tmpdir(), 'platform-stand-in-audio');   // uploaded voice packets
const db = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const START = now();
const DOWNLOAD_RATE = 128 * 1024;    // bytes per second of video/video/download

// ---- state kept besides db ----
const sessions = {};                 // cookie token -> uid
const seekTimes = {};                // "uid|type|key" -> {seektime, chapter_num}
const scored = new Set();            // "uid|type|key" of items a user has scored
const participants = {};             // evaluation id -> Set of uids (perfectUserInfo)
let nextId = 1000;                   // ids of new micro-lectures, faults and packets

// evaluations get absolute times once, relative to the start-up time; relative courses at each request
db.evaluations.forEach(e => { e.start = START + e.start_in_minutes * 60; e.end = e.start + e.minutes * 60; });

// ---- helpers ----
function now() { return Math.floor(Date.now() / 1000); }
function pad(n) { return String(n).padStart(2, '0'); }
function fmt(sec, withSeconds) {
  const d = new Date(sec * 1000);
  const s = `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}`;
  return withSeconds ? s + ':' + pad(d.getSeconds()) : s;
}
function hms(sec) { return `${pad(Math.floor(sec / 3600))}:${pad(Math.floor(sec / 60) % 60)}:${pad(sec % 60)}`; }
function weekdayOf(sec) { return (new Date(sec * 1000).getDay() + 6) % 7 + 1; }   // Monday 1 .. Sunday 7
function newId() { return String(++nextId); }
function ok(data, des) { return {ret: 1, des: des || '成功', data: data === undefined ? null : data}; }
function fail(des) { return {ret: -1, des, data: null}; }
const SESSION_ERROR = {ret: -100, des: '登录已过期，请重新登录', data: null};
function userById(uid) { return db.users.find(u => u.uid === uid); }
function int(v, dflt) { const n = parseInt(v, 10); return isNaN(n) ? dflt : n; }
function ids(v) { return String(v || '').split(',').map(s => s.trim()).filter(Boolean); }

// one page of a list: page_id is 1-based, rows_per_page (or per_page) defaults to 10
function paging(list, p) {
  const rows = int(p.rows_per_page || p.per_page, 10) || 10;
  const page = Math.max(int(p.page_id, 1), 1);
  return {rows: list.slice((page - 1) * rows, page * rows), page: {currentPageNo: page, pagesCount: Math.ceil(list.length / rows)}};
}
// lists read with HttpRequest: `data: null` once the page is past the end
function pageOrNull(list, p, map) {
  const pg = paging(list, p);
  return ok(pg.rows.length ? {content: pg.rows.map(map), page: pg.page} : null);
}
// lists read with HttpResultModel: data.page always present
function pageData(list, p, map) {
  const pg = paging(list, p);
  return ok({content: pg.rows.map(map), page: pg.page});
}
// handlers wrapped with user() answer -100 unless the session cookie names a logged-in user
function user(fn) { return (p, ctx) => ctx.user ? fn(p, ctx) : SESSION_ERROR; }

// ---- videos, albums (courses) and micro-lectures ----
const KINDS = {V: 'videos', C: 'courses', K: 'micros'};
const keyOf = item => item.guid || item.id;
function findItem(type, key) { return (db[KINDS[type]] || []).find(x => keyOf(x) === key); }
function typeOf(item) { return db.videos.includes(item) ? 'V' : db.courses.includes(item) ? 'C' : 'K'; }
function score(item) { return item.score_count ? item.score.toFixed(1) : '0'; }
function isCollected(ctx, type, key) {
  return ctx.user && db.favourites.some(f => f.uid === ctx.user.uid && f.type === type && f.guid === key) ? '1' : '0';
}
function userState(ctx, type, key, out) {
  out.is_collected = isCollected(ctx, type, key);
  out.is_Score = ctx.user && scored.has(`${ctx.user.uid}|${type}|${key}`) ? '1' : '0';
  const st = ctx.user && seekTimes[`${ctx.user.uid}|${type}|${key}`];
  if (st) out.seektime = {seektime: String(st.seektime), chapter_num: String(st.chapter_num)};
  return out;
}
function movWithIp(mov, ctx) { return mov.map(m => Object.assign({}, m, {ip: ctx.hostname})); }

function videoOut(v, ctx, full) {
  const out = {guid: v.guid, name: v.name, speaker: v.speaker, thumb: v.thumb, pv: String(v.pv), score: score(v),
    add_date: v.add_date, duration: v.duration, authority: v.authority, lpassword: v.lpassword, user: v.user,
    playinfo: {mov: movWithIp(v.playinfo.mov, ctx)}};
  if (!full) return out;
  Object.assign(out, {description: v.description, record_mode: v.record_mode, chapter_count: String(v.playinfo.mov.length),
    indexinfo: v.indexinfo, video_file: v.video_file, download_info: v.download_info, catelist: v.catelist});
  return userState(ctx, 'V', v.guid, out);
}
function courseOut(c, ctx, full) {
  const out = {id: c.id, name: c.name, found_name: c.found_name, photo: c.photo, pv: String(c.pv),
    knowledge_count: String(c.playinfo.length), score: score(c), add_time: c.add_time};
  if (!full) return out;
  Object.assign(out, {description: c.description, edu_type_id: c.edu.edu_type, edu_classes_id: c.edu.edu_class,
    subject_id: c.edu.edu_subject, major_id: c.edu.edu_major, catelist: c.catelist, video_file: c.video_file, playinfo: c.playinfo});
  return userState(ctx, 'C', c.id, out);
}
function microOut(k, ctx, full) {
  const out = {guid: k.guid, name: k.name, speaker: k.speaker, thumb: k.thumb, pv: String(k.pv), score: score(k), add_time: k.add_time};
  if (!full) return out;
  Object.assign(out, {description: k.description, catelist: k.catelist, video_file: k.video_file,
    start_time: String(k.start_time), end_time: String(k.end_time), playinfo: k.playinfo});
  return userState(ctx, 'K', k.guid, out);
}
const OUT = {V: videoOut, C: courseOut, K: microOut};
const EDU = ['edu_type', 'edu_class', 'edu_department', 'edu_major', 'edu_subject', 'edu_grade'];

// filters: status, uid (creator), keyword (name/speaker/source), edu_* = id list ("0" = not classified);
// sort: order_click=1 by page views, otherwise newest first
function listOf(type) {
  return (p, ctx) => {
    let items = db[KINDS[type]].slice();
    if (p.status) items = items.filter(x => x.status === p.status);
    if (p.uid) items = items.filter(x => x.user === p.uid);
    if (p.keyword) items = items.filter(x => [x.name, x.speaker, x.found_name].some(s => s && s.includes(p.keyword)));
    EDU.forEach(k => {
      const want = ids(p[k]);
      if (want.length) items = items.filter(x => want.includes(x.edu[k] || '0'));
    });
    if (p.order_click == 1) items.sort((a, b) => b.pv - a.pv);
    else items.sort((a, b) => (b.add_date || b.add_time).localeCompare(a.add_date || a.add_time));
    return pageOrNull(items, p, x => OUT[type](x, ctx, false));
  };
}
function infoOf(type, param) {
  return (p, ctx) => {
    const item = findItem(type, p[param]);
    return item ? ok(OUT[type](item, ctx, true)) : fail('资源不存在');
  };
}

function addPv(p) {
  const item = findItem(p.type || 'V', p.guid);
  if (!item) return fail('资源不存在');
  item.pv++;
  return ok({pv: String(item.pv)});
}
function saveSeek(ctx, type, key, seektime, chapter) {
  seekTimes[`${ctx.user.uid}|${type}|${key}`] = {seektime: Math.max(int(seektime, 0), 0), chapter_num: chapter};
  return ok(null, '保存成功');
}
function videoSeek(p, ctx) {
  const v = findItem('V', p.guid);
  return v ? saveSeek(ctx, 'V', v.guid, p.seekTime, int(p.chapter_num, 0)) : fail('视频不存在');
}
function courseSeek(p, ctx) {   // guid: the episode's knowledge_guid, chapter_num: the album id
  const c = findItem('C', p.chapter_num);
  const episode = c ? c.playinfo.findIndex(e => e.knowledge_guid === p.guid) : -1;
  return episode >= 0 ? saveSeek(ctx, 'C', c.id, p.seekTime, episode) : fail('专辑不存在');
}
function microSeek(p, ctx) {
  const k = findItem('K', p.guid);
  return k ? saveSeek(ctx, 'K', k.guid, p.seekTime, 0) : fail('微课不存在');
}

function comments(p) {
  const list = db.comments.filter(c => c.guid === p.guid && (!p.type || c.type === p.type))
    .sort((a, b) => b.add_time.localeCompare(a.add_time));
  return pageOrNull(list, p, c => {
    const u = userById(c.uid);
    return {add_time: c.add_time, content: c.content, first_name: u.nickname, photo: '/' + u.user_photo};
  });
}
function addComment(p, ctx) {
  if (!findItem(p.type || 'V', p.video_guid)) return fail('资源不存在');
  if (!p.content || !p.content.trim()) return fail('评论内容不能为空');
  db.comments.push({type: p.type || 'V', guid: p.video_guid, uid: ctx.user.uid, content: p.content.trim(), add_time: fmt(now(), true)});
  return ok(null, '评论成功');
}
function grade(p, ctx) {
  const type = p.type || 'V';
  const item = findItem(type, p.guid);
  if (!item) return fail('资源不存在');
  const key = `${ctx.user.uid}|${type}|${keyOf(item)}`;
  if (scored.has(key)) return fail('您已经评过分了');
  const s = Number(p.score);
  if (!(s >= 0 && s <= 10)) return fail('评分须在0到10之间');
  item.score = (item.score * item.score_count + s) / (item.score_count + 1);
  item.score_count++;
  scored.add(key);
  return ok({score: score(item)}, '评分成功');
}
// status names the state before the tap: "uncollected" adds, "collected" removes; guid may be a list
function changeCollection(p, ctx) {
  const type = p.type || 'V';
  const keys = ids(p.guid);
  if (!keys.length || keys.some(k => !findItem(type, k))) return fail('资源不存在');
  const mine = f => f.uid === ctx.user.uid && f.type === type;
  if (p.status === 'uncollected') {
    keys.forEach(k => { if (!db.favourites.some(f => mine(f) && f.guid === k)) db.favourites.push({uid: ctx.user.uid, type, guid: k}); });
    return ok({}, '收藏成功');
  }
  if (p.status === 'collected') {
    db.favourites = db.favourites.filter(f => !(mine(f) && keys.includes(f.guid)));
    return ok({}, '取消收藏成功');
  }
  return fail('参数错误');
}
function getCollection(p, ctx) {
  const type = p.type || 'V';
  const items = db.favourites.filter(f => f.uid === ctx.user.uid && f.type === type).reverse()
    .map(f => findItem(type, f.guid)).filter(Boolean);
  const pg = paging(items, p);
  if (!pg.rows.length) return {ret: -1, des: 'empty', data: null};
  return ok({content: pg.rows.map(x => type === 'C'
    ? {name: x.name, cguid: x.id, found_name: x.found_name, pv: String(x.pv), photo: x.photo}
    : {name: x.name, guid: x.guid, speaker: x.speaker, pv: String(x.pv), thumb: x.thumb}), page: pg.page});
}
// a micro-lecture cut from a chapter of a video: [start_time, end_time] seconds within the chapter
function addKnowledge(p, ctx) {
  const v = findItem('V', p.video_guid);
  if (!v) return fail('视频不存在');
  const name = (p.name || '').trim();
  const start = int(p.start_time, -1), end = int(p.end_time, -1), chapter = int(p.chapter_num, 0);
  const mov = v.playinfo.mov[chapter];
  if (!name) return fail('微课名称不能为空');
  if (!mov) return fail('章节不存在');
  if (start < 0 || end <= start) return fail('结束时间必须大于开始时间');
  const k = {guid: 'k' + newId(), name, speaker: v.speaker, thumb: v.thumb, pv: 0, add_time: fmt(now(), true),
    score: 0, score_count: 0, status: 'Y', user: ctx.user.uid, description: `截取自《${v.name}》${mov.name}`,
    start_time: start, end_time: end, video_guid: v.guid, chapter_num: chapter, edu: Object.assign({}, v.edu),
    catelist: v.catelist, video_file: [],
    playinfo: {mov: [{app: mov.app, video: [{name: mov.video[0].name, low_name: mov.video[0].low_name}]}]}};
  db.micros.push(k);
  return ok({guid: k.guid}, '微课保存成功');
}
function delVideo(p, ctx) {
  const mine = v => v.user === ctx.user.uid || ctx.user.role === 1;
  const del = db.videos.filter(v => ids(p.guid).includes(v.guid) && mine(v));
  if (!del.length) return fail('没有可删除的视频');
  db.videos = db.videos.filter(v => !del.includes(v));
  return ok(null, '删除成功');
}

// ---- schedules, reminder, notices ----
function hm(s) { const [h, m] = s.split(':').map(Number); return h * 3600 + m * 60; }
// the next occurrence (not yet ended) of a weekly lesson
function nextLesson(weekday, lesson, t) {
  const slot = db.lessons[lesson - 1];
  const d = new Date(t * 1000); d.setHours(0, 0, 0, 0);
  let start = d.getTime() / 1000 + ((weekday - weekdayOf(t) + 7) % 7) * 86400 + hm(slot.startTime);
  let end = start - hm(slot.startTime) + hm(slot.endTime);
  if (end <= t) { start += 7 * 86400; end += 7 * 86400; }
  return [start, end];
}
function seekPlan(p, ctx) {
  const t = now();
  if (p.self == 1 && !ctx.user) return SESSION_ERROR;
  let list = db.plans.map(pl => {
    const start = pl.in_minutes && Math.floor((t + pl.in_minutes * 60) / 60) * 60;
    const [s, end] = pl.in_minutes ? [start, start + pl.minutes * 60] : nextLesson(pl.weekday, pl.lesson, t);
    return {plan: pl, start: s, end, weekday: pl.in_minutes ? weekdayOf(s) : pl.weekday};
  });
  if (p.day) list = list.filter(x => x.weekday === int(p.day));
  if (p.lesson) list = list.filter(x => x.plan.lesson === int(p.lesson));
  if (p.self == 1) list = list.filter(x => x.plan.uids.includes(ctx.user.uid) && x.start > t);
  list.sort((a, b) => a.start - b.start);
  return ok({content: list.map(({plan, start, end, weekday}) => ({
    name: plan.name, classroomStatus: t < start ? '0' : t < end ? '1' : '3', interactiveClass: plan.interactiveClass,
    speaker: plan.speaker, primary: plan.primary, time: weekday + (plan.lesson ? '-' + plan.lesson : ''),
    startTime: start, endTime: end}))});
}
function setRemind(p, ctx) {
  ctx.user.remind = p.remind == 1 ? 'Y' : 'N';
  return ok({remind: ctx.user.remind}, '设置成功');
}
function news(p) {
  const list = db.news.slice().sort((a, b) => b.time - a.time);
  return pageData(list, p, n => ({title: n.title, content: n.content, time: String(n.time)}));
}

// ---- fault repair: 1 not solved -> 2 repaired, needs confirmation -> 3 solved ----
function faultVisible(f, u) { return u.schools.includes(f.siti) || f.uid === u.uid; }
function faultOf(p, ctx) { const f = db.faults.find(x => x.id === p.id); return f && faultVisible(f, ctx.user) ? f : null; }
function faults(p, ctx) {
  const list = db.faults.filter(f => faultVisible(f, ctx.user) && f.status === String(p.status || '1'))
    .sort((a, b) => b.time[0].time - a.time[0].time);
  return pageData(list, p, f => ({id: f.id, describe: f.describe, faultTime: String(f.time[0].time)}));
}
function seeFault(p, ctx) {
  const f = faultOf(p, ctx);
  if (!f) return fail('故障单不存在');
  const school = db.schools.find(s => s.id === f.siti);
  return ok({id: f.id, founder: f.founder, callphone: f.callphone, describe: f.describe, content: f.content,
    siti: school ? school.name : '', status: f.status, accendant: f.accendant, service_phone: f.service_phone,
    time: f.time.map(x => ({schedule: x.schedule, time: String(x.time)}))});
}
function addFault(p, ctx) {
  if (!p.founder || !p.callphone || !p.describe) return fail('请填写报修人、电话和故障描述');
  if (!db.schools.some(s => s.id === String(p.siti))) return fail('请选择学校');
  const f = {id: newId(), founder: p.founder, callphone: p.callphone, describe: p.describe, content: p.content || '',
    siti: String(p.siti), status: '1', uid: ctx.user.uid, accendant: '', service_phone: '',
    time: [{schedule: '已提交报修', time: now()}]};
  db.faults.push(f);
  return ok({id: f.id}, '报修成功');
}
function moveFault(from, to, roles, step, who) {
  return (p, ctx) => {
    const f = faultOf(p, ctx);
    if (!f) return fail('故障单不存在');
    if (!roles.includes(ctx.user.role)) return fail(`只有${who}可以操作`);
    if (f.status !== from) return fail('故障单状态已变化，请刷新');
    f.status = to;
    if (to === '2') { f.accendant = ctx.user.real_name; f.service_phone = ctx.user.phone; }
    f.time.push({schedule: step, time: now()});
    return ok(null, '操作成功');
  };
}

// ---- live rooms and synchronous classrooms ----
function lives(p) {
  return pageData(db.lives, p, l => ({id: l.id, guid: l.guid, name: l.name, pwd: l.pwd, live_status: l.live_status, streams: l.streams}));
}
function syns(p) { return pageData(db.syns, p, s => ({id: s.id, name: s.name, state: s.state})); }
function synInfo(p, ctx) {
  const s = db.syns.find(x => x.id === p.id);
  return s ? ok({name: s.name, speaker: s.speaker, mainClass: s.mainClass, interactiveClass: s.interactiveClass,
    playUrl: s.playUrl.replace('{host}', ctx.hostname)}) : fail('同步课堂不存在');
}

// ---- teaching evaluations ----
function evState(e, t) { return t < e.start ? 'wait' : t < e.end ? 'live' : 'replay'; }
function evOf(p) { return db.evaluations.find(e => e.id === p.activity_id); }
function evList(p) {
  const t = now();
  const list = db.evaluations.filter(e => evState(e, t) === (p.type || 'wait'))
    .sort((a, b) => p.type === 'wait' ? a.start - b.start : b.start - a.start);
  return pageData(list, p, e => ({id: e.id, name: e.name, teacher_name: e.teacher_name, time: fmt(e.start)}));
}
function verifyCode(p) {
  const e = evOf(p);
  if (!e) return fail('评价活动不存在');
  return p.invita_code === e.invita_code ? ok(null, '验证成功') : fail('邀请码错误');
}
function perfectUserInfo(p, ctx) {
  const e = evOf(p);
  if (!e) return fail('评价活动不存在');
  (participants[e.id] = participants[e.id] || new Set()).add(ctx.user.uid);
  return ok(null, '保存成功');
}
function evalInfo(e) {
  const grades = db.grades.filter(g => g.activity_id === e.id);
  const users = new Set([...(participants[e.id] || []), ...grades.map(g => g.uid)]);
  const info = {resource_guid: e.resource_guid, name: e.name, teacher_name: e.teacher_name, course_name: e.course_name,
    topic_name: e.topic_name, start_time: String(e.start), end_time: String(e.end), user_count: String(users.size),
    total_score: String(db.gauge.reduce((s, g) => s + Number(g.score), 0))};
  if (grades.length) info.average_score = (grades.reduce((s, g) => s + Number(g.score), 0) / grades.length).toFixed(1);
  return info;
}
function replayPlayinfo(e) {
  return e.playinfo || [{name: e.name, app: e.stream.app, video: [{name: e.stream.name}]}];
}
function evInfo(p) {    // the live room: the stream, positioned between start_time and end_time
  const e = evOf(p);
  if (!e) return fail('评价活动不存在');
  const studio = e.stream && evState(e, now()) !== 'replay'
    ? {name: e.name, streams: {mov: {Stream1: {name: e.stream.name, app: e.stream.app}}}, start_time: String(e.start), end_time: String(e.end)}
    : {playinfo: replayPlayinfo(e), server_time: String(now())};
  return ok({eval_info: evalInfo(e), studio_message: studio});
}
function evReplay(p) {
  const e = evOf(p);
  return e ? ok({eval_info: evalInfo(e), studio_message: {playinfo: replayPlayinfo(e), server_time: String(now())}}) : fail('评价活动不存在');
}
function gaugeInfo(p, ctx) {
  if (!evOf(p)) return fail('评价活动不存在');
  const g = db.grades.find(x => x.activity_id === p.activity_id && x.uid === ctx.user.uid);
  const given = g ? g.score_items.split(',') : [];
  return ok({comment: g ? g.comment : '', eval_info: db.gauge.map((x, i) => Object.assign({}, x, g ? {userscore: given[i]} : {}))});
}
function gradeEval(p, ctx) {
  if (!evOf(p)) return fail('评价活动不存在');
  const items = ids(p.score_items);
  if (items.length !== db.gauge.length) return fail('请为每一项评分');
  if (items.some((s, i) => !(Number(s) >= 0 && Number(s) <= Number(db.gauge[i].score)))) return fail('评分超出范围');
  const total = items.reduce((s, x) => s + Number(x), 0);
  db.grades = db.grades.filter(x => !(x.activity_id === p.activity_id && x.uid === ctx.user.uid));
  db.grades.push({activity_id: p.activity_id, uid: ctx.user.uid, score: String(total), score_items: items.join(','), comment: p.comment || ''});
  return ok(null, '评分成功');
}
function recordList(p) {
  return ok(db.grades.filter(g => g.activity_id === p.activity_id).map(g => {
    const u = userById(g.uid);
    return {uid: g.uid, full_name: u.real_name, photo: u.user_photo, score: g.score, comment: g.comment, score_items: g.score_items};
  }));
}
function replayGauge() { return ok({eval_info: db.gauge.map(g => ({name: g.name, content: g.content}))}); }

// packets: text and voice notes tied to a play position (seconds)
function packetsOf(activityId) { return db.packets.filter(x => x.activity_id === activityId).sort((a, b) => a.time - b.time); }
function myPackets(p, ctx) {
  const uid = p.uid || (ctx.user && ctx.user.uid);
  if (!uid) return SESSION_ERROR;
  return ok(packetsOf(p.activity_id).filter(x => x.uid === uid && (x.type === 'text' || x.type === 'audio')).map(x => {
    const u = userById(x.uid);
    const row = {id: x.id, time: String(x.time), full_name: u.real_name, photo: u.user_photo};
    if (x.type === 'text') Object.assign(row, {CharacterRemark: x.CharacterRemark, audiofilename: ''});
    else row.audiofilename = x.audiofilename;
    return row;
  }));
}
function savePacket(p, ctx) {
  if (!evOf(p)) return fail('评价活动不存在');
  if (!p.comment || !p.comment.trim()) return fail('内容不能为空');
  if (p.edit_id) {
    const x = db.packets.find(y => y.id === p.edit_id && y.uid === ctx.user.uid);
    if (!x) return fail('数据包不存在');
    x.type = 'text'; x.CharacterRemark = p.comment; delete x.audiofilename;
    if (p.clicktime) x.time = int(p.clicktime, x.time);
    return ok({id: x.id}, '修改成功');
  }
  const x = {id: newId(), activity_id: p.activity_id, uid: ctx.user.uid, type: 'text', time: int(p.clicktime, 0), chapter_num: null, CharacterRemark: p.comment};
  db.packets.push(x);
  return ok({id: x.id}, '添加成功');
}
function delPacket(p, ctx) {
  const x = db.packets.find(y => y.id === p.id && y.uid === ctx.user.uid);
  if (!x) return fail('数据包不存在');
  db.packets = db.packets.filter(y => y !== x);
  return ok(null, '删除成功');
}
// multipart: uploadfile, name, seektime, video_guid; the evaluation is the one whose resource_guid is video_guid
function uploadAudio(p, ctx) {
  const e = db.evaluations.find(x => x.resource_guid === p.video_guid);
  if (!e) return fail('评价活动不存在');
  if (!p.uploadfile) return fail('没有上传文件');
  const name = path.basename(p.name || p.uploadfile.filename || newId() + '.mp3').replace(/[^\w.-]/g, '_');
  fs.mkdirSync(UPLOADS, {recursive: true});
  fs.writeFileSync(path.join(UPLOADS, name), p.uploadfile.data);
  const x = {id: newId(), activity_id: e.id, uid: ctx.user.uid, type: 'audio', time: int(p.seektime, 0), chapter_num: null, audiofilename: name};
  db.packets.push(x);
  return ok(x.id, '上传成功');
}
function allPackets(p) {
  const e = evOf(p);
  if (!e) return fail('评价活动不存在');
  return ok(packetsOf(e.id).map(x => {
    const u = userById(x.uid);
    return {uid: x.uid, photo: u.user_photo, full_name: u.real_name, id: x.id, video_guid: e.resource_guid,
      CharacterRemark: x.CharacterRemark || null, audiofilename: x.audiofilename || null, face: u.user_photo,
      time: x.time, seektime: hms(x.time), type: x.type, path: x.path || null, chapter_num: x.chapter_num === undefined ? null : x.chapter_num};
  }));
}

// ---- login ----
function login(p, ctx) {
  if (!p.username || !p.password) return fail('用户名和密码不能为空');
  const u = db.users.find(x => x.username === p.username);
  if (!u || u.password !== p.password) return fail('用户名或密码错误');
  const token = crypto.randomBytes(16).toString('hex');
  sessions[token] = u.uid;
  ctx.setCookie = `PHPSESSID=${token}; path=/`;
  return ok({uid: u.uid, user_photo: u.user_photo, nickname: u.nickname, real_name: u.real_name, role: String(u.role), qrcode: u.qrcode}, '登录成功');
}

// ---- routing table: path under /lrvp/api/public/ -> handler(params, ctx) ----
const routes = {
  'user/user/login': login,
  'user/user/changeCollection': user(changeCollection),
  'user/user/getCollection': user(getCollection),
  'video/videoCate/getList': () => ok(db.categories),
  'video/video/getList': listOf('V'),
  'video/video/getListByCate': listOf('V'),
  'course/course/getList': listOf('C'),
  'course/course/getListByCate': listOf('C'),
  'micro/knowledge/getList': listOf('K'),
  'micro/knowledge/getListByCate': listOf('K'),
  'video/video/getVideoInfo': infoOf('V', 'guid'),
  'course/course/getCourseInfo': infoOf('C', 'id'),
  'micro/knowledge/getKnowledgeInfo': infoOf('K', 'guid'),
  'video/video/addpv': addPv,
  'video/video/addSeektime': user(videoSeek),
  'course/course/addSeektime': user(courseSeek),
  'micro/knowledge/addSeektime': user(microSeek),
  'video/video/getmessagelist': comments,
  'video/video/addVideoComment': user(addComment),
  'video/video/gradeVideo': user(grade),
  'micro/knowledge/ajaxAddKnowledge': user(addKnowledge),
  'video/video/delVideo': user(delVideo),
  'Plan/Plan/index': () => ok({content: db.lessons}),
  'Plan/Plan/seekPlan': seekPlan,
  'Plan/Plan/RemindSchooltime': user((p, ctx) => ok({remind: ctx.user.remind})),
  'Plan/Plan/updataRemind': user(setRemind),
  'news/news/index': news,
  'Maintain/Maintain/index': user(faults),
  'Maintain/Maintain/seeMaintain': user(seeFault),
  'Maintain/Maintain/addMaintain': user(addFault),
  'Maintain/Maintain/updataMaintain': user(moveFault('1', '2', [4, 1], '维修完成，待确认', '维护人员或管理员')),
  'Maintain/Maintain/achieveMaintain': user(moveFault('2', '3', [3, 1], '已确认解决', '授课老师或管理员')),
  'system/index/getSchools': () => ok({content: db.schools}),
  'live/live/getList': lives,
  'syn/syn/index': syns,
  'syn/syn/seeSynID': synInfo,
  'evaluate/evaluate/getList': evList,
  'evaluate/evaluate/verifyCode': verifyCode,
  'evaluate/evaluate/perfectUserInfo': user(perfectUserInfo),
  'evaluate/evaluate/getevaluateinfo': evInfo,
  'evaluate/evaluate/replay': evReplay,
  'evaluate/evaluate/getGaugeinfo': user(gaugeInfo),
  'evaluate/evaluate/grade': user(gradeEval),
  'evaluate/evaluate/getRecordList': recordList,
  'evaluate/evaluate/replayGaugeinfo': replayGauge,
  'evaluate/evaluate/getMicroPointInfo': myPackets,
  'evaluate/evaluate/saveMicroteachingInfo': user(savePacket),
  'evaluate/evaluate/delMicroteachingInfo': user(delPacket),
  'evaluate/evaluate/uploadAudio': user(uploadAudio),
  'evaluate/evaluate/getUserMicroPointList': allPackets,
  'evaluate/evaluate/getMicroPointList': allPackets,
};

// ---- HTTP plumbing ----
// form bodies come URL-encoded or raw (HttpRequest callers append values unencoded)
function parseForm(s) {
  const out = {};
  for (const pair of s.split('&')) {
    if (!pair) continue;
    const i = pair.indexOf('=');
    const k = i < 0 ? pair : pair.slice(0, i), v = i < 0 ? '' : pair.slice(i + 1);
    const dec = x => { try { return decodeURIComponent(x.replace(/\+/g, ' ')); } catch (e) { return x; } };
    out[dec(k)] = dec(v);
  }
  return out;
}
function parseMultipart(buf, type) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(type);
  const out = {};
  if (!m) return out;
  const sep = Buffer.from('--' + (m[1] || m[2]));
  let pos = buf.indexOf(sep);
  while (pos >= 0) {
    const next = buf.indexOf(sep, pos + sep.length);
    if (next < 0) break;
    const part = buf.slice(pos + sep.length + 2, next - 2);     // skip CRLF after the boundary and before the next
    const head = part.indexOf('\r\n\r\n');
    if (head >= 0) {
      const headers = part.slice(0, head).toString('utf8');
      const name = /name="([^"]*)"/.exec(headers), file = /filename="([^"]*)"/.exec(headers);
      const data = part.slice(head + 4);
      if (name) out[name[1]] = file ? {filename: file[1], data} : data.toString('utf8');
    }
    pos = next;
  }
  return out;
}
const TYPES = {'.png': 'image/png', '.jpg': 'image/jpeg', '.gif': 'image/gif', '.bmp': 'image/bmp', '.pdf': 'application/pdf',
  '.mp4': 'video/mp4', '.mp3': 'audio/mpeg', '.doc': 'application/msword', '.txt': 'text/plain; charset=utf-8'};
// a file, with Range support (206, Content-Range, Content-Length of the part); rate: bytes/s, if limited
function serveFile(req, res, file, rate) {
  fs.stat(file, (err, st) => {
    if (err || !st.isFile()) { res.writeHead(404, {'Content-Type': 'text/plain'}); return res.end('not found'); }
    const headers = {'Content-Type': TYPES[path.extname(file).toLowerCase()] || 'application/octet-stream', 'Accept-Ranges': 'bytes'};
    let start = 0, end = st.size - 1, status = 200;
    const r = /^bytes=(\d*)-(\d*)$/.exec(req.headers.range || '');
    if (r && (r[1] || r[2])) {
      if (r[1]) { start = +r[1]; if (r[2]) end = Math.min(+r[2], st.size - 1); } else start = Math.max(st.size - +r[2], 0);
      if (start > end || start >= st.size) {
        res.writeHead(416, {'Content-Range': `bytes */${st.size}`}); return res.end();
      }
      status = 206;
      headers['Content-Range'] = `bytes ${start}-${end}/${st.size}`;
    }
    headers['Content-Length'] = end - start + 1;
    res.writeHead(status, headers);
    if (req.method === 'HEAD') return res.end();
    const stream = fs.createReadStream(file, {start, end, highWaterMark: 16384});
    if (!rate) return stream.pipe(res);
    res.on('close', () => stream.destroy());
    stream.on('data', c => { stream.pause(); res.write(c); setTimeout(() => stream.resume(), c.length * 1000 / rate); });
    stream.on('end', () => res.end());
  });
}
function staticFile(req, res, rel) {
  const name = rel.replace(/^\/+/, '');
  if (name.startsWith('video/audio/') && fs.existsSync(path.join(UPLOADS, path.basename(name)))) {
    return serveFile(req, res, path.join(UPLOADS, path.basename(name)));
  }
  const file = path.join(FILES, path.normalize('/' + name));
  serveFile(req, res, file);
}
function sessionUser(req) {
  const m = /(?:^|;\s*)PHPSESSID=([0-9a-f]+)/.exec(req.headers.cookie || '');
  return m && sessions[m[1]] ? userById(sessions[m[1]]) : null;
}

const server = http.createServer((req, res) => {
  const [rawPath, query = ''] = req.url.split('?');
  let pathname = rawPath.replace(/\/{2,}/g, '/');       // UploadHelper asks for "//lrvp/..."
  try { pathname = decodeURIComponent(pathname); } catch (e) { /* keep it raw */ }
  if (!pathname.startsWith(API)) return staticFile(req, res, pathname);
  const route = pathname.slice(API.length).replace(/\/$/, '');
  if (route.startsWith('video/video/download/')) {
    // downloads come at a bounded rate (as over a school network), so progress, speed and pause can be seen
    return serveFile(req, res, path.join(FILES, 'download', path.basename(route)), DOWNLOAD_RATE);
  }
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.concat(chunks);
    const type = req.headers['content-type'] || '';
    const p = Object.assign(parseForm(query),
      type.startsWith('multipart/') ? parseMultipart(body, type) : parseForm(body.toString('utf8')));
    const ctx = {user: sessionUser(req), hostname: (req.headers.host || '127.0.0.1').replace(/:\d+$/, '')};
    const handler = routes[route];
    let result;
    try {
      result = handler ? handler(p, ctx) : fail('接口不存在');
    } catch (e) {
      console.error(e);
      result = fail('服务器错误');
    }
    const headers = {'Content-Type': 'application/json; charset=utf-8'};
    if (ctx.setCookie) headers['Set-Cookie'] = ctx.setCookie;
    res.writeHead(handler ? 200 : 404, headers);
    res.end(JSON.stringify(result));
    console.log(`${req.method} ${route} ret=${result.ret}`);
  });
});
server.listen(PORT, () => console.log(`platform stand-in on http port ${PORT}, chat on port ${CHAT_PORT}`));

// ---- chat: socket.io 0.9 (the protocol AndroidAsync's client speaks) ----
const io = CHAT_PORT ? require('socket.io').listen(CHAT_PORT, {log: false}) : null;
const rooms = {};                    // r_id -> {socket id -> who}
function onlineList(room) { io.sockets.in(room).emit('online_list', {participants: rooms[room] || {}}); }
if (io) io.sockets.on('connection', socket => {
  let info = null;
  socket.on('called_in', who => {
    if (typeof who === 'string') try { who = JSON.parse(who); } catch (e) { return; }
    if (!who || !who.r_id) return;
    info = who;
    socket.join(who.r_id);
    (rooms[who.r_id] = rooms[who.r_id] || {})[socket.id] = {user_name: who.user_name, nick_name: who.nick_name, user_photo: who.user_photo};
    onlineList(who.r_id);
  });
  socket.on('message', m => {
    if (!info) return;
    if (typeof m === 'string') try { m = JSON.parse(m); } catch (e) { m = {content: m}; }
    m = Object.assign({nick_name: info.nick_name, time: fmt(now()).slice(5)}, m, {user_name: info.user_name});
    if (m.user_photo && !m.user_photo.startsWith('/')) m.user_photo = '/' + m.user_photo;   // the app prefixes "http://<ip>"
    io.sockets.in(info.r_id).emit('message', m);
  });
  socket.on('disconnect', () => {
    if (!info || !rooms[info.r_id]) return;
    delete rooms[info.r_id][socket.id];
    onlineList(info.r_id);
  });
});
