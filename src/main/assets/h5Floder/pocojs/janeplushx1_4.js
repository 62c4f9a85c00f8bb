/* Player of the pages WriteHtml52 writes: each page is a layer in #legend holding the images
   that addItem(page, addFirst) places; a tap or an upward swipe shows the next page. */
var pageLayerArray = [];
var dataListArray = [];
var currentPage = 0;
var appDownLoadUrl = "";

function findPath(data, name) {
	for (var i = 0; i < data.length; i++) {
		if (data[i].name == name) {
			return data[i].path;
		}
	}
	return name;
}

/* A box of w x h page pixels centred at (cx, cy) shows only the w x h window of the file at
   (offX, offY): it hides what lies outside it and holds the image moved by -offX, -offY, and it is
   drawn at the page's scale. */
function addImage(layer, data, name, cx, cy, offX, offY, w, h, delay, hasLink, url) {
	var s = JP.scale();
	var box = document.createElement("div");
	box.style.position = "absolute";
	box.style.overflow = "hidden";
	box.style.left = ((cx - w / 2) * s) + "px";
	box.style.top = ((cy - h / 2) * s) + "px";
	box.style.width = w + "px";
	box.style.height = h + "px";
	box.style.webkitTransformOrigin = box.style.transformOrigin = "0 0";
	box.style.webkitTransform = box.style.transform = "scale(" + s + ")";
	var img = document.createElement("img");
	img.src = findPath(data, name);
	img.setAttribute("data-name", name);
	img.style.position = "absolute";
	img.style.left = (-offX) + "px";
	img.style.top = (-offY) + "px";
	box.appendChild(img);
	if (hasLink && url) {
		img.onclick = function (e) {
			e.stopPropagation();
			location.href = url;
		};
	}
	if (delay > 0) {
		img.style.visibility = "hidden";
		setTimeout(function () {
			img.style.visibility = "visible";
		}, delay * 1000);
	}
	layer.appendChild(box);
	return box;
}

function animationRandom(type, isText, isTitle, isBg, name, layer, data, delay, cx, cy, offX, offY, w, h, hasLink, url) {
	return addImage(layer, data, name, cx, cy, offX, offY, w, h, delay, hasLink, url);
}

function maskType(type, name, maskName, layer, data, delay, offX, offY, w, h, cx, cy, offX2, offY2, w2, h2, hasLink, url, maskMode) {
	var box = addImage(layer, data, name, cx, cy, offX, offY, w, h, delay, hasLink, url);
	var mask = "url(" + findPath(data, maskName) + ")";
	box.style.webkitMaskImage = mask;
	box.style.webkitMaskRepeat = "no-repeat";
	box.style.webkitMaskPosition = (-offX2) + "px " + (-offY2) + "px";
	return box;
}

function specialAnimation(sp, x, y, frameCount, frameRate, name, animationName, layer, data, delay, cx, cy, offX, offY, w, h, hasLink, url, loop) {
	return addImage(layer, data, name, cx, cy, offX, offY, w, h, delay, hasLink, url);
}

function animationFg2(name, fg, layer, data, startWait, interval, picNum, a, b, speed, isAgain, x, y) {
	var img = document.createElement("img");
	img.src = findPath(data, name);
	var s = JP.scale();
	img.style.position = "absolute";
	img.style.left = (x * s) + "px";
	img.style.top = (y * s) + "px";
	layer.appendChild(img);
	return img;
}

function addQRcode(type, id, left, top, w, h) {
	var el = document.getElementById(id);
	if (el) {
		el.style.display = "block";
		JP.place(el, left, top, w, h);
	}
}

function urlClick(type, layer, data, x, y, w, h, url) {
	var area = document.createElement("div");
	JP.place(area, x - w / 2, y - h / 2, w, h);
	area.onclick = function (e) {
		e.stopPropagation();
		location.href = url;
	};
	layer.appendChild(area);
}

function showPage(index) {
	for (var i = 0; i < pageLayerArray.length; i++) {
		pageLayerArray[i].style.display = (i == index) ? "block" : "none";
	}
	currentPage = index;
}

function playMusic() {
	if (typeof audio != "undefined" && audio) {
		audio.play();
	}
}

function pauseMusic() {
	if (typeof audio != "undefined" && audio) {
		audio.pause();
	}
}

window.onload = function () {
	initAllDataArray();
	var legend = document.getElementById("legend");
	legend.style.position = "relative";
	legend.style.overflow = "hidden";
	legend.style.width = window.innerWidth + "px";
	legend.style.height = (old_h * JP.scale()) + "px";
	for (var i = 0; i < imgDataArray.length; i++) {
		var layer = document.createElement("div");
		layer.style.position = "absolute";
		layer.style.left = "0px";
		layer.style.top = "0px";
		layer.style.width = "100%";
		layer.style.height = "100%";
		legend.appendChild(layer);
		pageLayerArray.push(layer);
		dataListArray.push(imgDataArray[i]);
	}
	for (var p = 0; p < pageLayerArray.length; p++) {
		addItem(p + 1, true);
		addItem(p + 1, false);
	}
	showPage(0);
	var startY = 0;
	legend.addEventListener("touchstart", function (e) {
		startY = e.touches[0].clientY;
	});
	legend.addEventListener("touchend", function (e) {
		var dy = e.changedTouches[0].clientY - startY;
		if (dy > 30 && currentPage > 0) {
			showPage(currentPage - 1);
		} else if (dy < -30) {
			showPage((currentPage + 1) % max_page);
		}
	});
	legend.addEventListener("click", function () {
		showPage((currentPage + 1) % max_page);
	});
};
